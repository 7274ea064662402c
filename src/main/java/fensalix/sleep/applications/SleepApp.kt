/*
 * Sets up process-wide state when the app starts. onCreate first stores the context and instance
 * in the companion object, then initializes CoreDataManager and appVersioned in every process.
 * Only the main process then starts dependency injection, localization and the image pipeline, and
 * launches a background coroutine that configures the help center and the analytics services. Push
 * setup is launched in every process. The companion object also holds a bundle that screens share
 * and a flag that tells other code the analytics services have begun starting.
 */
package fensalix.sleep.applications

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Process
import android.util.Log

import androidx.compose.runtime.internal.StabilityInferred
import androidx.multidex.MultiDexApplication

import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.cache.MemoryCacheParams
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

import fensalix.sleep.BuildConfig
import fensalix.sleep.R
import fensalix.sleep.constants.CCKeys
import fensalix.sleep.constants.UDKeys
import fensalix.sleep.modules.allModules
import fensalix.sleep.tools.coredata.CoreDataManager
import fensalix.sleep.tools.analysis.FIRAnalytics
import fensalix.sleep.utils.helpcenter.IntercomManager
import fensalix.utils.sthelpcenter.STHelpCenter
import fensalix.utils.stl10n.L10nConfig
import fensalix.utils.stl10n.L10nUtils
import fensalix.utils.stl10n.SupportLanguage
import fensalix.utils.stuserdefaults.UserDefault
import fensalix.utils.stuserdefaults.getBooleanValue
import fensalix.utils.stuserdefaults.getStringValue

@StabilityInferred(parameters = 0)
open class SleepApp : MultiDexApplication() {

  private val appVersioned: AppVersioned = AppVersioned()

  /**
   * Runs inside the coroutine from checkToInit3rdServices. The one stored ENABLE_CRASH_REPORT flag
   * switches both crash collection and analytics collection.
   */
  private suspend fun init3rdServices() {
    Log.e("===", "init libs in app")
    IntercomManager.initialize(this)
    FIRAnalytics.initialize(this)
    val enableCrashReport = getBooleanValue(UDKeys.ENABLE_CRASH_REPORT, this)
    FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enableCrashReport)
    FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(enableCrashReport)
  }

  private fun initFresco() {
    // The disk cache lives in a subfolder of the app's cache directory and is capped at
    // frescoCacheSize, which is 1 GiB.
    val diskCacheConfig = DiskCacheConfig
      .newBuilder(this)
      .setMaxCacheSize(frescoCacheSize)
      .setBaseDirectoryName(frescoCacheName)
      .setBaseDirectoryPathSupplier { cacheDir }
      .build()
    Fresco.initialize(
      this,
      ImagePipelineConfig.newBuilder(this)
        .setDownsampleEnabled(true)
        .setBitmapMemoryCacheParamsSupplier {
          // Half of the maximum heap, counted in whole megabytes
          val divisor = 1024 * 1024
          // Example: a 512 MiB heap gives maxMem 512 and memCacheTotal 256, so the cache gets 256
          // × 1048576 bytes.
          val maxMem = (Runtime.getRuntime().maxMemory() / divisor).toInt()
          val memCacheTotal = maxMem / 2

          // Holds at most 1024 entries, and leaves the eviction queue and per-entry size
          // unbounded.
          MemoryCacheParams(
            memCacheTotal * divisor,
            1024,
            Int.MAX_VALUE,
            Int.MAX_VALUE,
            Int.MAX_VALUE
          )
        }
        .setMainDiskCacheConfig(diskCacheConfig)
        .setBitmapsConfig(Bitmap.Config.RGB_565)
        .build()
    )
  }

  private fun initKoin() {
    val listOfModules = allModules()
    // startKoin may run only once per process. Because it is called only from the main-process
    // branch, other processes have no Koin graph.
    startKoin {
      androidContext(applicationContext)
      modules(listOfModules)
    }
  }

  private fun initL10n() {
    L10nConfig.apply {
      val supportedLanguages = BuildConfig.SUPPORT_LANGUAGES

      // setup must come before syncTranslations or setLocalOnly, because both of those rely on
      // this configuration.
      setup(
        this@SleepApp,
        L10N_DOMAIN,
        L10N_APP_NAME,
        supportedLanguages,
      )
      val isoCode = getStringValue(UDKeys.APP_SELECTED_LANGUAGE, this@SleepApp)
      // If the stored code is missing or unrecognized, the language falls back to
      // L10nUtils.defaultLanguage().
      val defaultLanguage = SupportLanguage.fromCode(isoCode)
        ?: L10nUtils.defaultLanguage()
      L10nUtils.setLanguage(defaultLanguage)
      // When the key is absent, the default is true, so remote sync is used.
      val shouldUseSTL10n = UserDefault.getBoolean(this@SleepApp, CCKeys.android_stl10n_enabled.name, true)
      if (shouldUseSTL10n) {
        val afterDate = Date(1675134723458)
        syncTranslations(L10nUtils.currentLanguage(), afterDate)
      } else {
        setLocalOnly(true)
      }
    }
  }

  private fun isMainProcess(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // A null list is treated as empty, which makes the check return false and skips main-process
    // setup.
    val processes = activityManager.runningAppProcesses ?: emptyList()
    val packageProcess = applicationInfo.processName
    val pid = Process.myPid()

    // A process counts as main only if both its pid and its name match this one.
    processes.forEach { process ->
      if (process.pid == pid && packageProcess == process.processName) {
        return true
      }
    }
    return false
  }

  override fun onCreate() {
    super.onCreate()
    // These are assigned first so that the later setup steps can use the companion accessors.
    context = applicationContext
    instance = this
    CoreDataManager.init(this)

    appVersioned.onAppCreate(this)

    // Secondary processes skip dependency injection, localization, images and analytics.
    if (isMainProcess()) {
      initKoin()
      initL10n()
      initFresco()
      checkToInit3rdServices()
    }

    // Runs in every process, unlike the block above.
    initPushSystemForCN()
  }

  private fun checkToInit3rdServices() {
    // onCreate returns without waiting for this coroutine, and the help center is configured
    // before the services start.
    GlobalScope.launch {
      initHelpCenter()
      val isAgreed = getBooleanValue(UDKeys.CN_PRIVACY_POLICY_IS_AGREED, this@SleepApp)
      // Currently proceeds whether or not the policy was agreed
      if (isAgreed || true) {
        // The flag is set before init3rdServices runs, so anyone reading getServicesStarted sees
        // true while setup is still in progress.
        servicesStarted.set(true)
        init3rdServices()
      }
    }
  }

  private fun initHelpCenter() {
    STHelpCenter.config {
      setAppName("SleepTown")
      setShowTitle(true)
      setThemeColor(-1)
      setBackIcon(R.drawable.ic_faq_icon_back)
      setCloseIcon(R.drawable.ic_faq_icon_cross)
      setMenuIcon(R.drawable.ic_faq_icon_menu)
    }
  }

  private fun initPushSystemForCN() {
    // This coroutine is separate, so it has no ordering with the one launched in
    // checkToInit3rdServices.
    GlobalScope.launch {
      val isAgreed = getBooleanValue(UDKeys.CN_PRIVACY_POLICY_IS_AGREED, this@SleepApp)
      // Currently proceeds whether or not the policy was agreed
      if (isAgreed || true) {
        PushMsgManager.initPushSystem(this@SleepApp)
      }
    }
  }

  companion object {
    @JvmStatic
    lateinit var context: Context
      private set

    /**
     * If read before onCreate, getInstance throws UninitializedPropertyAccessException.
     */
    private lateinit var instance: SleepApp

    @JvmStatic
    fun getInstance(): SleepApp = instance

    @JvmStatic
    fun getAppContext(): Context = context

    @JvmStatic
    fun applicationContext(): Context = context

    /** The bundle that screens of the stack share (YFActivity, YFLActivity). */
    @JvmStatic
    val sharedBundle: Bundle = Bundle()

    /** The data for the screen about to be opened: it replaces the shared bundle's contents. */
    @JvmStatic
    fun setLaunchBundle(bundle: Bundle) {
      // Clearing first stops keys from the previous launch from carrying over to the next screen.
      sharedBundle.clear()
      sharedBundle.putAll(bundle)
    }

    @JvmField
    val appVersion: Int = AppVersioned.APP_VERSION

    /**
     * The shown code only ever sets this to true; it is never reset.
     */
    private val servicesStarted: AtomicBoolean = AtomicBoolean(false)

    fun getServicesStarted(): AtomicBoolean {
      return servicesStarted
    }
  }
}

private const val frescoCacheSize = 1024 * 1024 * 1024L
private const val frescoCacheName = "sleeptown_fresco_cache"

private const val L10N_DOMAIN = "https://l10n-s3.example/production/"
private const val L10N_APP_NAME = "sleeptown"
