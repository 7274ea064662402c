/*
 * Keeps stored counters and dates that decide when to ask the user for a store review, shows a
 * dialog for it, and opens a store page when the user agrees. The constructor loads every stored
 * value on an IO coroutine and counts down the latch when that coroutine ends, so each public
 * method that awaits the latch blocks until loading is over. Each private setter updates a field
 * and writes it back through UserDefault using the weakly held context, so the stored copy follows
 * the in-memory one. Callers raise the event count with incrementSignificantEvents, and
 * showFreeReward shows the dialog only once the thresholds are met. The dialog's button and close
 * actions report to the click callback and then either postpone the prompt or open the store page.
 */
package fensalix.utils.streviewbeggar

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import fensalix.utils.stuserdefaults.UserDefault
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch

/**
 *
 * STReviewBeggar
 *
 * Make your Android app be asked by users to review on Google play.
 */
class STReviewBeggar(context: Context) {
    /**
     * Assigned only inside the loading coroutine; until then it is null and the setters change
     * memory without writing to storage. A weak reference does not keep the context from being
     * collected, and once it is cleared the setters again only change fields.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * Count that currentSignificantEvents must reach before showFreeReward shows anything; 0 means
     * no requirement, and a stored value of 0 or less is not applied at load.
     */
    private var minimumSignificantEvents: Int = 0
    private var currentSignificantEvents: Int = 0
    /**
     * Days that must pass since startDate before showFreeReward shows anything; as with the event
     * minimum, a stored value of 0 or less is skipped at load.
     */
    private var minimumNumberOfDays: Int = 0
    /**
     * Moment from which daysElapsed counts; replaced on each postponement and on a confirmed
     * reset.
     */
    private var startDate: Date? = null
    /**
     * Number of times postponePrompt has run, compared against maximumNotNowCount to decide when
     * to stop prompting.
     */
    private var notNowCount: Int = 0
    /**
     * Null only until loading assigns it; showFreeReward treats only true as disabled.
     */
    private var disabledForever: Boolean? = null
    /**
     * Version name recorded by rateApp; an empty string means no version is recorded. It is handed
     * to the reset block.
     */
    private var previouslyRatedAppVersion: String = ""
    /**
     * The field starts at 1, but loading replaces it with the stored value, which defaults to 3.
     */
    private var maximumNotNowCount: Int = 1
    /**
     * Selects the plain market path or the manufacturer-specific path in openStorePage;
     * withCnMarket changes it in memory without storing it.
     */
    private var isCnMarket: Boolean = false

    /**
     * Callback from the most recent show call; each show method replaces it before opening its
     * dialog.
     */
    private var clickCallback: STRBClickCallback? = null
    private var dialog: STRBDialog? = null

    /**
     * Package name that rateApp uses in place of the context's own package when set; kept in
     * memory only.
     */
    private var appId: String? = null
    private var imageResId: Int? = null
    private var title: String? = null
    private var description: String? = null
    private var buttonText: String? = null
    private var buttonTextColor: Int? = null
    private var buttonColor: Int? = null
    private var buttonShadowColor: Int? = null

    /**
     * invokeOnCompletion runs whether the coroutine finished normally or failed, so the latch is
     * released in both cases and waiting callers do not block forever.
     */
    private val loaded = CountDownLatch(1)

    /**
     * 从SharePrefence中异步读取保存的配置
     */
    init {
        // Runs off the calling thread, so the constructor returns before any stored value is
        // loaded.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            with(context) {
                // Assigned first so that every setter called below writes its value back to
                // storage.
                contextRef = WeakReference(this)
                isCnMarket = UserDefault.getBoolean(this, KEY_CN_MARKET, false)
                // 初始化&检验最小有效事件
                val min = UserDefault.getInt(this, KEY_MINIMUM_SIGNIFICANT_EVENTS, 0)
                // A zero or negative stored value leaves the field at 0, which keeps the event
                // requirement off.
                if (min > 0) {
                    setMinimumSignificantEvents(min)
                }
                // 初始化&检验当前的有效事件
                setCurrentSignificantEvents(
                    UserDefault.getInt(this, KEY_CURRENT_SIGNIFICANT_EVENTS, 0)
                )
                // 初始化&检验最小天数
                val minDay = UserDefault.getInt(this, KEY_MINIMUM_NUMBER_OF_DAYS, 0)
                if (minDay > 0) {
                    setMinimumNumberOfDays(minDay)
                }
                // 获取并设置初始时间
                val savedStartDate = UserDefault.getLong(this, KEY_START_DATE, 0)
                // On first run no start date is stored, so the current time becomes the start and
                // the setter saves it.
                if (savedStartDate > 0) {
                    setStartDate(Date(savedStartDate))
                } else {
                    setStartDate(Date())
                }
                // 获取并设置之前已经评分过的app版本
                setPreviouslyRatedAppVersion(
                    UserDefault.getString(this, KEY_PREVIOUSLY_RATE_APP_VERSION, "")
                )
                // 初始化&检验允许最多提醒的次数
                setMaximumNotNowCount(
                    UserDefault.getInt(this, KEY_MAXIMUM_NOT_NOW_COUNT, 3)
                )
                // 初始化&检验已经拒绝的次数
                setNotNowCount(
                    UserDefault.getInt(this, KEY_NOT_NOW_COUNT, 0)
                )
                // 获取并设置永久禁用的flag
                setDisabledForever(
                    UserDefault.getBoolean(this, KEY_DISABLE_FOREVER, false)
                )
            }
        }.invokeOnCompletion { loaded.countDown() }
    }

    /**
     * 现有有效事件次数发生变化
     * */
    private fun setCurrentSignificantEvents(
        currentSignificantEvents_: Int
    ) {
        currentSignificantEvents = currentSignificantEvents_
        // With no context yet, or a cleared one, only the field changes.
        contextRef?.get()?.apply {
            UserDefault.setInt(this, KEY_CURRENT_SIGNIFICANT_EVENTS, currentSignificantEvents)
        }
    }

    /**
     * 是否永久禁用评分弹窗
     * */
    private fun setDisabledForever(disabledForever_: Boolean) {
        disabledForever = disabledForever_
        contextRef?.get()?.apply {
            // disabledForever has just been assigned a non-null value, so this block runs whenever
            // the context is present.
            disabledForever?.let {
                UserDefault.setBoolean(this, KEY_DISABLE_FOREVER, it)
            }
        }
    }

    /**
     * 用户拒绝最大次数
     * */
    private fun setMaximumNotNowCount(
        maximumNotNowCount_: Int
    ) {
        maximumNotNowCount = maximumNotNowCount_
        contextRef?.get()?.apply {
            UserDefault.setInt(this, KEY_MAXIMUM_NOT_NOW_COUNT, maximumNotNowCount)
        }
    }

    /**
     * 最小可用天数
     * */
    private fun setMinimumNumberOfDays(
        minimumNumberOfDays_: Int
    ) {
        minimumNumberOfDays = minimumNumberOfDays_
        contextRef?.get()?.apply {
            UserDefault.setInt(this, KEY_MINIMUM_NUMBER_OF_DAYS, minimumNumberOfDays)
        }
    }

    /**
     * 最小有效事件次数的变化
     * */
    private fun setMinimumSignificantEvents(
        minimumSignificantEvents_: Int
    ) {
        minimumSignificantEvents = minimumSignificantEvents_
        contextRef?.get()?.apply {
            UserDefault.setInt(this, KEY_MINIMUM_SIGNIFICANT_EVENTS, minimumSignificantEvents)
        }
    }

    /**
     * 设置当前“下次再说”次数
     * */
    private fun setNotNowCount(
        notNowCount_: Int
    ) {
        notNowCount = notNowCount_
        contextRef?.get()?.apply {
            UserDefault.setInt(this, KEY_NOT_NOW_COUNT, notNowCount)
        }
    }

    /**
     * 设置之前一次发生评分事件的app版本
     * */
    private fun setPreviouslyRatedAppVersion(
        previouslyRatedAppVersion_: String
    ) {
        previouslyRatedAppVersion = previouslyRatedAppVersion_
        contextRef?.get()?.apply {
            UserDefault.setString(this, KEY_PREVIOUSLY_RATE_APP_VERSION, previouslyRatedAppVersion)
        }
    }

    /**
     * 根据确认结果进行重置操作
     * */
    private fun onResetConfirmed(
        needReset: Boolean
    ) {
        // A false answer leaves everything as it is; a true one re-enables the prompt, clears the
        // postponement count, restarts the day and event counts and clears the rated version.
        if (needReset) {
            setDisabledForever(false)
            setNotNowCount(0)
            setStartDate(Date())
            setCurrentSignificantEvents(0)
            setPreviouslyRatedAppVersion("")
        }
    }

    /**
     * 初始化或者更新开始时间
     * */
    private fun setStartDate(
        startDate_: Date
    ) {
        startDate = startDate_
        contextRef?.get()?.apply {
            // Saved as epoch milliseconds, matching how the loading code reads it back with
            // getLong.
            UserDefault.setLong(this, KEY_START_DATE, startDate_.time)
        }
    }

    /**
     * 显示弹窗
     * */
    private fun showDialog(
        fragmentActivity: FragmentActivity,
        dialogType: STRBDialogType,
        isDark: Boolean?,
        title: String?,
        description: String?,
        imageResId: Int?,
        buttonText: String?,
        buttonTextColor: Int?,
        buttonColor: Int?,
        buttonShadowColor: Int?
    ) {
        // Closes any earlier dialog so it does not stay on screen under the new one.
        dismissDialog()
        dialog = STRBDialog()
            .configure(
                isDark, title, description, imageResId, buttonText,
                buttonTextColor, buttonColor, buttonShadowColor, dialogType
            ) { actionType ->
                when (actionType) {
                    // For SHOW_FREE_REWARD both the button and close report to the callback and
                    // then call postponePrompt, so either action counts as a postponement; only
                    // SUCCESS_AND_RATE's button opens the store.
                    ActionType.BUTTON -> {
                        when (dialogType) {
                            STRBDialogType.SHOW_FREE_REWARD -> {
                                clickCallback?.onAction(ActionType.BUTTON)
                                postponePrompt()
                            }
                            STRBDialogType.SHOW_FREE_REWARD_WITHOUT_LOGIC -> {
                                clickCallback?.onAction(ActionType.BUTTON)
                            }
                            STRBDialogType.SUCCESS -> {
                                clickCallback?.onAction(ActionType.BUTTON)
                            }
                            STRBDialogType.SUCCESS_AND_RATE -> {
                                clickCallback?.onAction(ActionType.BUTTON)
                                rateApp(fragmentActivity)
                            }
                        }
                    }
                    // Close reports CLOSE to the callback for every dialog type; only
                    // SHOW_FREE_REWARD also postpones.
                    ActionType.CLOSE -> {
                        when(dialogType) {
                            STRBDialogType.SHOW_FREE_REWARD -> {
                                clickCallback?.onAction(ActionType.CLOSE)
                                postponePrompt()
                            }
                            STRBDialogType.SHOW_FREE_REWARD_WITHOUT_LOGIC -> {
                                clickCallback?.onAction(ActionType.CLOSE)
                            }
                            STRBDialogType.SUCCESS -> {
                                clickCallback?.onAction(ActionType.CLOSE)
                            }
                            STRBDialogType.SUCCESS_AND_RATE -> {
                                clickCallback?.onAction(ActionType.CLOSE)
                            }
                        }
                    }
                    else -> {
                        // ignore
                    }
                }
            }

        dialog?.run {
            // Tag under which the fragment manager holds the dialog.
            show(fragmentActivity.supportFragmentManager, "review_beggar")
        }
    }


    /**
     * 弹窗延迟一段时间出现
     * */
    private fun postponePrompt() {
        // 重置有效事件次数、初始化时间
        setCurrentSignificantEvents(0)
        // Restarting both the event count and the start date makes showFreeReward wait for the
        // full thresholds again before the next prompt.
        setStartDate(Date())
        dismissDialog()
        // 发生了拒绝，需要累加拒绝次数 -> NotNowCount
        setNotNowCount(notNowCount + 1)
        // 判断如果累加了之后超过了最大限制，则当前的app不再提醒
        if (notNowCount >= maximumNotNowCount) {
            // With maximumNotNowCount 3, the third postponement raises notNowCount from 2 to 3,
            // which meets the limit and disables the prompt for good; a maximum of 0 or less
            // disables it on the first postponement.
            setDisabledForever(true)
        }
    }

    /**
     * 跳转市场查看
     * */
    private fun openMarketPage(
        context: Context,
        appPkg: String?,
        marketPkg: String?
    ) {
        try {
            // With no package there is nothing to open, so it returns before building an intent; a
            // return inside try does not reach the catch.
            if (TextUtils.isEmpty(appPkg)) {
                return
            }
            val uri = Uri.parse("market://details?id=$appPkg")
            val marketIntent = Intent(Intent.ACTION_VIEW, uri)
            // An empty market package leaves the intent unbound, so the system offers any app that
            // handles market links.
            if (!TextUtils.isEmpty(marketPkg)) {
                marketIntent.setPackage(marketPkg)
            }
            // NEW_TASK lets startActivity work when the context is not an activity.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(marketIntent)
        } catch (e: Exception) {
            // Any exception above, such as no app handling the market link, falls back to a web
            // page for the same package; an exception raised here is not caught.
            val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.coolapk.com/apk/${appPkg}"))
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(marketIntent)
        }
    }

    @Suppress("unused")
    fun withCnMarket(cnMarket: Boolean): STReviewBeggar {
        // Waiting for loading keeps the loaded value from overwriting this one afterwards.
        loaded.await()
        this.isCnMarket = cnMarket
        return this
    }

    @Suppress("unused")
    fun withMaximumNotNowCount(maximumNotNowCount: Int): STReviewBeggar {
        loaded.await()
        // Waits like withCnMarket, and the setter also stores the new value.
        setMaximumNotNowCount(maximumNotNowCount)
        return this
    }

    @Suppress("unused")
    fun withMinimumNumberOfDays(minimumNumberOfDays: Int): STReviewBeggar {
        loaded.await()
        setMinimumNumberOfDays(minimumNumberOfDays)
        return this
    }

    @Suppress("unused")
    fun withMinimumSignificantEvents(minimumSignificantEvents: Int): STReviewBeggar {
        loaded.await()
        setMinimumSignificantEvents(minimumSignificantEvents)
        return this
    }

    @Suppress("unused")
    fun withResetBlock(resetBlock: STRBResetBlock): STReviewBeggar {
        // Hands the recorded version to the block and applies its answer through onResetConfirmed.
        resetBlock.show(previouslyRatedAppVersion) { needReset ->
            onResetConfirmed(needReset)
        }
        return this
    }

    @Suppress("unused")
    fun withAppId(id: String): STReviewBeggar {
        appId = id
        return this
    }

    @Suppress("unused")
    fun withImageResId(resId: Int): STReviewBeggar {
        imageResId = resId
        return this
    }

    @Suppress("unused")
    fun withDescription(string: String): STReviewBeggar {
        description = string
        return this
    }

    @Suppress("unused")
    fun withButtonText(string: String): STReviewBeggar {
        buttonText = string
        return this
    }

    @Suppress("unused")
    fun withTitle(string: String): STReviewBeggar {
        title = string
        return this
    }

    /**
     * 对于有效事件累加一次
     * */
    fun incrementSignificantEvents() {
        // 增加有效事件
        loaded.await()
        // Saved at once, so the count carries across restarts through the value read at load.
        setCurrentSignificantEvents(currentSignificantEvents + 1)
    }

    /**
     * 展示一个免费的奖励
     * @param fragmentActivity activity
     * @param isDark 是否黑暗的
     * @param clickCallback 点击回调
     * */
    fun showFreeReward(
        fragmentActivity: FragmentActivity,
        isDark: Boolean?,
        clickCallback: STRBClickCallback
    ) {
        loaded.await()
        // With minimumSignificantEvents 5 and 4 recorded events, or minimumNumberOfDays 7 and 6
        // days elapsed, it returns without showing anything and keeps the earlier callback.
        if (disabledForever == true ||
            currentSignificantEvents < minimumSignificantEvents ||
            daysElapsed < minimumNumberOfDays
        ) {
            return
        }
        // 更新最新回调
        this.clickCallback = clickCallback
        showDialog(
            fragmentActivity,
            STRBDialogType.SHOW_FREE_REWARD,
            isDark, title, description, imageResId, buttonText,
            buttonTextColor, buttonColor, buttonShadowColor
        )
    }

    /**
     * 展示一个没有条件限制的免费的奖励
     * @param fragmentActivity activity
     * @param isDark 是否黑暗的
     * @param clickCallback 点击回调
     * */
    fun showFreeRewardWithoutLogic(
        fragmentActivity: FragmentActivity,
        isDark: Boolean?,
        clickCallback: STRBClickCallback
    ) {
        // 出现的条件：
        // 1、任何条件下都需要弹出（仅用作特殊对外接口）

        // 更新最新回调
        this.clickCallback = clickCallback
        // Skips the thresholds and the loading wait; this dialog type's actions never call
        // postponePrompt, so the counters stay unchanged.
        showDialog(
            fragmentActivity,
            STRBDialogType.SHOW_FREE_REWARD_WITHOUT_LOGIC,
            isDark,
            title, description, imageResId, buttonText,
            buttonTextColor, buttonColor, buttonShadowColor
        )
    }

    /**
     * 展示一个成功并引导评分的弹窗
     * @param fragmentActivity activity
     * @param isDark 是否黑暗的
     * @param clickCallback 点击回调
     * */
    fun showSuccessAndRate(
        fragmentActivity: FragmentActivity,
        isDark: Boolean?,
        title: String?,
        description: String?,
        imageResId: Int?,
        buttonText: String?,
        buttonTextColor: Int?,
        clickCallback: STRBClickCallback
    ) {
        // 更新最新回调
        this.clickCallback = clickCallback
        // The passed title, description, image, button text and text colour take the place of the
        // fields, while the button and shadow colours still come from the fields.
        showDialog(
            fragmentActivity,
            STRBDialogType.SUCCESS_AND_RATE,
            isDark, title, description, imageResId, buttonText,
            buttonTextColor, buttonColor, buttonShadowColor
        )
    }

    /**
     * 操作应用评分
     * */
    fun rateApp(context: Context) {
        // appId, when set, replaces the running package so another listing can be opened.
        val pkg: String = if (appId != null) {
            appId!!
        } else {
            context.packageName
        }
        openStorePage(context, pkg)

        // 获取当前版本号存储
        try {
            val pi: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // Recording the running version lets the reset block see what was last rated; if the
            // lookup fails or versionName is null, the exception is caught and the earlier value
            // kept.
            setPreviouslyRatedAppVersion(pi.versionName!!)
        } catch (e: Exception) {
            // ignore
        }
        // Also closes the dialog after SUCCESS_AND_RATE's button, which calls this method.
        dismissDialog()
    }

    /**
     * 跳转商店描述
     * */
    fun openStorePage(
        context: Context,
        packageName: String
    ) {
        // Default path: a market link, then the store's web page if no app handles it; only
        // ActivityNotFoundException is caught here.
        if (!isCnMarket) {
            // 非国内渠道
            try {
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(marketIntent)
            } catch (ex: ActivityNotFoundException) {
                val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(marketIntent)
            }
        } else {
            // Locale.ENGLISH keeps the lowercasing independent of the device language, so the
            // match against the literal names holds. Each listed manufacturer returns after its
            // own market call, so the generic call below runs only for the rest.
            when (Build.MANUFACTURER.lowercase(Locale.ENGLISH)) {
                "huawei" -> {
                    openMarketPage(context, packageName, "com.huawei.appmarket")
                    return
                }
                "oppo" -> {
                    openMarketPage(context, packageName, "com.oppo.market")
                    return
                }
                "vivo" -> {
                    openMarketPage(context, packageName, "com.bbk.appstore")
                    return
                }
                "xiaomi" -> {
                    openMarketPage(context, packageName, "com.xiaomi.market")
                    return
                }
                "oneplus" -> {
                    openMarketPage(context, packageName, "com.oppo.market")
                    return
                }
                else -> {}
            }
            //其他厂商的手机，由用户选择应用市场
            openMarketPage(context, packageName, "")
        }
    }

    override fun toString(): String {
        // Waits for loading so the text shows stored values rather than the field defaults.
        loaded.await()
        return "STReviewBeggar => minSigEvent:${minimumSignificantEvents}, curSigEvent:${currentSignificantEvents}, " +
                "minDay:${minimumNumberOfDays}, startDate:${startDate}, disable:${disabledForever}, " +
                "previousAppVersion:${previouslyRatedAppVersion}, dayElapsed:${daysElapsed}"
    }

    /**
     * 从开始时间到现在经过的天数
     */
    private val daysElapsed: Int
        get() {
            val now = System.currentTimeMillis()
            val later = startDate?.run { startDate!!.time } ?: let { null }
            // Integer division truncates: a start 3 days and 5 hours ago gives 277,200,000 ms,
            // divided by 86,400,000 ms per day, which is 3.
            return ((now - later!!) / 86400000.toLong()).toInt()
        }


    /**
     * 关闭当前弹窗
     * */
    fun dismissDialog() {
        // Only the last dialog created here is affected; dismissAllowingStateLoss does not throw
        // after the activity has saved its state, as a plain dismiss would.
        dialog?.run {
            // A prompt whose screen was destroyed (rotated, closed) is no longer attached.
            if (isAdded) dismissAllowingStateLoss()
        }
    }


    @Suppress("unused")
    companion object {
        /**
         * Loading reads and the setters write under these exact names, so renaming one loses the
         * value already stored under it.
         */
        private const val KEY_CN_MARKET = "STReviewBeggar:CnVersion"
        private const val KEY_MINIMUM_SIGNIFICANT_EVENTS = "STReviewBeggar:MinimumSignificantEvents"
        private const val KEY_CURRENT_SIGNIFICANT_EVENTS = "STReviewBeggar:CurrentSignificantEvents"
        private const val KEY_MINIMUM_NUMBER_OF_DAYS = "STReviewBeggar:MinimumNumberOfDays"
        private const val KEY_START_DATE = "STReviewBeggar:StartDateKey"
        private const val KEY_PREVIOUSLY_RATE_APP_VERSION = "STReviewBeggar:PreviouslyRatedAppVersion"
        private const val KEY_MAXIMUM_NOT_NOW_COUNT = "STReviewBeggar:MaximumNotNowCount"
        private const val KEY_NOT_NOW_COUNT = "STReviewBeggar:NotNowCount"
        private const val KEY_DISABLE_FOREVER = "STReviewBeggar:DisableForever"

        // Review Beggar的实例对象
        private var instance: STReviewBeggar? = null

        private val lock: Any = Any()

        /**
         * The outer check skips the lock once an instance exists; the inner one stops two threads
         * that both passed the outer check from each constructing one. The first caller's context
         * is the one used, and later contexts are ignored.
         */
        fun getInstance(context: Context): STReviewBeggar {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = STReviewBeggar(context)
                    }
                }
            }
            return instance!!
        }
    }
}
