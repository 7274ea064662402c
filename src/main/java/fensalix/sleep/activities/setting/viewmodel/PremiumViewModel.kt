/*
 * Drives the premium screen by running billing, sign-up and receipt calls in coroutines and
 * reporting each outcome through a private MutableLiveData paired with a public read-only
 * LiveData. loadData fetches purchasable items, payIapItem runs a purchase, checkIapState
 * re-queries purchases, and tryRestoreReceipt posts a receipt to the receipt API. On VIVO devices
 * a purchase first goes through a sign-up dialog whose user is saved under USER_JSON_FOR_VIVO.
 * After a successful purchase, doSpecialMechanismForVIVO reads that user back, signs it up,
 * replaces local buildings and towns and claims the stored premium receipt.
 */
package fensalix.sleep.activities.setting.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Response
import fensalix.sleep.activities.common.YFActivity
import fensalix.sleep.activities.profile.ForestRedeemDialog
import fensalix.sleep.activities.profile.ProfileSettingView
import fensalix.sleep.activities.setting.PremiumVersioned
import fensalix.sleep.activities.setting.SignInUpDialogForVIVO
import fensalix.sleep.activities.setting.SignType
import fensalix.sleep.constants.UDKeys
import fensalix.sleep.dialogs.isDialogShowing
import fensalix.sleep.models.Building
import fensalix.sleep.models.UserModel
import fensalix.sleep.models.UserWrapper
import fensalix.sleep.models.town.Town
import fensalix.sleep.modules.STComponent
import fensalix.sleep.network.model.receipt.RestoreReceipt
import fensalix.sleep.tools.ktextension.KtExtension
import fensalix.sleep.tools.ktextension.toJson
import fensalix.sleep.tools.notification.NotificationPublisher
import fensalix.sleep.tools.system.SystemChecker
import fensalix.utils.stuserdefaults.UserDefault
import fensalix.utils.stuserdefaults.readString
import fensalix.utils.stuserdefaults.writeString

class PremiumViewModel : ViewModel() {

    /**
     * loadData, payIapItem and checkIapState all go through this one PremiumVersioned instance,
     * which lives as long as the ViewModel.
     */
    val premiumVersioned = PremiumVersioned()

    /**
     * Starts false; payIapItem, checkIapState, tryRestoreReceipt and doSpecialMechanismForVIVO set
     * it true before their work and false at the end, including the early return for a null
     * purchase.
     */
    private val mutableLoading = MutableLiveData<Boolean>(false)
    val loading: LiveData<Boolean> = mutableLoading

    /**
     * Carries failures: a built 400 from loadData, 666 for a null purchase, or the failing
     * Response itself from a purchase or a purchase query.
     */
    private val mutableResponse = MutableLiveData<Response<Unit>>()
    val response: LiveData<Response<Unit>> = mutableResponse

    /**
     * Typed Any because it holds whatever body loadIapItems returns.
     */
    private val mutableData = MutableLiveData<Any> ()
    val data: LiveData<Any> = mutableData

    private val mutablePrompt = MutableLiveData<Boolean>()
    val prompt: LiveData<Boolean> = mutablePrompt

    private val mutableRestoreFailed = MutableLiveData<Boolean>()
    val restoreFailed: LiveData<Boolean> = mutableRestoreFailed

    private val mutableRestored = MutableLiveData<Boolean>()
    val restored: LiveData<Boolean> = mutableRestored

    private val mutableLoginRequired = MutableLiveData<Boolean>()
    val loginRequired: LiveData<Boolean> = mutableLoginRequired

    private val mutableErrorCode = MutableLiveData<Int>()
    val errorCode: LiveData<Int> = mutableErrorCode

    /**
     * Fired by doSpecialMechanismForVIVO on a 422, while count receives the attempt number on any
     * other failure.
     */
    private val mutableDone = MutableLiveData<Unit> ()
    val done: LiveData<Unit> = mutableDone

    private val mutableCount = MutableLiveData<Int>()
    val count: LiveData<Int> = mutableCount

    fun loadData() {

        Log.e("===", "load data")

        viewModelScope.launch{

            val response = premiumVersioned.loadIapItems(viewModelScope)

            val data = response.body()

            if (!response.isSuccessful || data == null)
            {
                mutableResponse.value = Response.error(400, STComponent.errorBody())
            }
            else{
                // Purchases are queried only after the items loaded successfully, and the query's
                // response is not used here.
                premiumVersioned.queryPurchases(viewModelScope)

                mutableData.value = data

            }

        }
    }

    // Signs in the user stored for VIVO devices and claims the purchased receipt for that account.
    suspend fun doSpecialMechanismForVIVO (activity: YFActivity, count: Int = 0)
    {
        mutableLoading.value = true

        Log.e("===", "do special mechanism, count : $count")

        val jsonStr = UDKeys.USER_JSON_FOR_VIVO.readString(activity)

        // A blank string means no user was saved, which gives a null user.
        val user = if (jsonStr.isNotBlank()) STComponent.gson().fromJson<UserWrapper>(jsonStr, UserWrapper::class.java) else null

        val response = user.let {
            // A missing user yields a local 422, so it takes the same branch as a server 422 and
            // ends with done instead of count.
            _it -> if (_it == null) Response.error<UserModel>(422, STComponent.errorBody()) else STComponent.restApi().signUp(_it)
        }

        val data = response.body()

        if (!response.isSuccessful || data == null)
        {
            // Example: no saved JSON gives 422 and done fires; a 500 from signUp with count 2 sets
            // count to 2.
            if (response.code() == 422) {
                notifyDone()
            }
            else {
                postCount(count)
            }

        }
        else {

            // Local buildings and towns are cleared before the signed-up user replaces the stored
            // one and its data is synced.
            Building.deleteAll()
            Town.deleteAll()

            STComponent.suDataManager().user = data

            KtExtension.syncUserData()

            observeReferralNotifications(activity)

            // Runs only after the new user is stored, because the claim sends that user's userId
            // and rememberToken.
            claimReceipt()
        }

        mutableLoading.value = false

    }

    private fun notifyDone ()
    {
        mutableDone.value = Unit
    }

    private fun postCount (count: Int)
    {
        mutableCount.value = count
    }

    private fun observeReferralNotifications (activity: YFActivity)
    {
        // Each forest referral notification opens a ForestRedeemDialog with an empty callback.
        NotificationPublisher.observeForestReferral(activity) {it:ProfileSettingView.ForestReferralType ->

            ForestRedeemDialog(activity, it) {
            }.show(activity.supportFragmentManager, "forest_redeem_dialog")
        }

    }

    private fun claimReceipt ()
    {
        // Launched in GlobalScope, so the claim is not tied to the ViewModel's scope, and its
        // response is discarded.
        GlobalScope.launch {

            val c = STComponent

            c.receiptApi().claimReceipt(c.suDataManager().userId, c.suDataManager().rememberToken, c.sfDataManager().premiumReceipt)
        }
    }

    fun payIapItem (activity: YFActivity, purchase: Any?, isForVIVO: Boolean = false) {

        viewModelScope.launch(Dispatchers.Main) {

            // On VIVO the first call only shows the sign-up dialog, unless one is already showing
            // under the same tag. After sign-in the user is saved and payIapItem runs again with
            // isForVIVO true, which skips this branch. A null user does nothing.
            if (SystemChecker.isVivo() && !isForVIVO)
            {
                val manager = activity.supportFragmentManager
                val keyString = "SignInUpDialogForVIVO"

                if (!isDialogShowing(manager, keyString)) {

                    SignInUpDialogForVIVO().apply {
                        setSignType(SignType.signup)
                        setForPurchase(true)
                        setOnUserSignedIn { it: UserWrapper? ->
                            viewModelScope.launch {
                                if (it != null) {
                                    val jsonStr = toJson(it)
                                    UDKeys.USER_JSON_FOR_VIVO.writeString(activity, jsonStr)

                                    payIapItem(activity, purchase, true)
                                }
                            }
                        }
                    }.show( manager, keyString)
                }

            }
            else
            {
                mutableLoading.value = true

                // Code 666 marks a missing purchase, letting observers tell it apart from a real
                // HTTP failure.
                if (purchase == null)
                {
                    Log.e("===", "purchase data = null")
                    mutableResponse.value = Response.error(666, STComponent.errorBody())

                    mutableLoading.value = false
                    return@launch
                }

                val response = premiumVersioned.purchase(activity, viewModelScope, purchase)

                Log.e("===", "purchase response : ${response.code()}")

                if (!response.isSuccessful) {
                    mutableResponse.value = response
                }
                else{

                    // On VIVO this suspends until sign-up and the claim launch finish, and the
                    // prompt fires whatever their outcome.
                    if (SystemChecker.isVivo())
                    {
                        doSpecialMechanismForVIVO(activity)
                    }

                    mutablePrompt.value = true
                }

                mutableLoading.value = false
            }
        }


    }

    fun showPrompt ()
    {
        mutablePrompt.value = true
    }

    fun requireLogin ()
    {
        mutableLoginRequired.value = true
    }

    fun checkIapState ()
    {

        viewModelScope.launch {
            mutableLoading.value = true

            val response = premiumVersioned.queryPurchases(viewModelScope)

            if (response.isSuccessful)
            {
                // A successful query alone does not prove premium, so the stored flag decides. If
                // it is premium, nothing is posted.
                val isPremium = STComponent.sfDataManager().isPremium

                if (!isPremium)
                {
                    mutableRestoreFailed.value = true
                }

            }
            else
            {
                mutableResponse.value = response
            }

            mutableLoading.value = false
        }

    }

    fun tryRestoreReceipt (receipt: String, isAutoRestore: Boolean)
    {

        viewModelScope.launch{

            mutableLoading.value = true

            val response = STComponent.receiptApi().restoreReceipt(RestoreReceipt(receipt, null))

            val body = response.body()

            if (!response.isSuccessful || body == null) {

                // An automatic restore only reports a generic failure, while a manual one exposes
                // the HTTP code.
                if (isAutoRestore)
                    mutableRestoreFailed.value = true
                else
                    mutableErrorCode.value = response.code()

            }
            else {

                val c = STComponent

                // Stores premium and the first returned receipt, drops any pending undone receipt,
                // then fires both prompt and restored.
                c.sfDataManager().premium = true
                c.sfDataManager().premiumReceipt = body.receipts.first() as String

                UserDefault.remove(c.appContext(), UDKeys.UNDONE_RECEIPT.name)

                mutablePrompt.value = true
                mutableRestored.value = true
            }

            mutableLoading.value = false

        }

    }

}
