/*
 * Application entry point that registers the app's settings and factories with the common library,
 * applies the saved night mode, and routes stdout and stderr to a discarding stream outside debug
 * builds. It then starts the analytics, attribution, messaging and image-cache libraries in a
 * fixed order inside onCreate. Two listeners follow the app's lifecycle afterwards. A
 * process-level observer tells the first start of a new process apart from later returns.
 * ActivityTracker counts started activities to move state between foreground and background,
 * record the launch attribute and fetch Remote Config again. Both reach this object through
 * sharedInstance, which onCreate sets before anything else.
 */
package com.lanretix.cs.main

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.auth2.AppVersionUtils
import app.auth2.BrowserCheck
import app.auth2.KlopColors
import app.auth2.KlopLauncher
import app.auth2.TraceManager
import com.lanretix.cs.common.apputil.MyauUtil
import app.bridge.MobilePushManager
import app.bridge.PushMessageHelper
import app.config.AppConfig
import app.keys.ServiceKeys
import app.prefs.AppPrefs
import app.sela.status.LaunchAttribute
import app.sela.status.LaunchPattern
import app.sela.status.StartEvent
import app.sela.status.TriggerCondition
import app.web.AppLog
import app.web.AppResources
import app.web.LogLevel2
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AccessTotalEventInfo
import com.lanretix.auuqcommon.const_.AccessTotalEventType
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.setting.SettingManager
import com.lanretix.cs.common.apputil.FirebaseRemoteConfigUtil
import com.lanretix.cs.common.logic.widget.WidgetLogic
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.factory.MyauAccessTotalFactory
import com.lanretix.cs.factory.MyauLOLaLoginFactory
import com.lanretix.cs.factory.MyauSELaFactory
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.setting.MyauAppProjectSetting
import com.lanretix.cs.setting.MyauLibsSetting
import com.lanretix.cs.setting.MyauResourceSetting
import com.lanretix.cs.setting.MyauSetting
import com.lanretix.cs.setting.MyauTransitionSetting
import com.lanretix.cs.wrapper.MyauFirebase
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import io.repro.android.Repro
import java.io.OutputStream
import java.io.PrintStream
import settings.RemoteSettings

class MyAuApplication : Application() {
  var firebaseAnalytics: FirebaseAnalytics? = null
    private set

  var firebaseRemoteConfig: FirebaseRemoteConfig? = null
    private set

  /**
   * Set by the process-level ON_CREATE event and cleared by the next ON_START, so it is true only
   * during the first start of a fresh process.
   */
  private var noProcessLaunch: Boolean = false

  var enabled: Boolean = false

  /**
   * Sink for System.out and System.err in non-debug builds; every byte written to it ends in
   * NullOutputStream and is dropped.
   */
  private val logStream: PrintStream = PrintStream(NullOutputStream())

  /**
   * Written only by ActivityTracker. It starts as FOREGROUND, and
   * ActivityTracker.onActivityCreated relies on that to recognise the first activity of a fresh
   * process, because every drop to zero started activities sets BACKGROUND.
   */
  var state: AppState = AppState.FOREGROUND
    private set

  /**
   * RETURNED_TO_FOREGROUND means exactly one started activity right after coming back. FOREGROUND
   * means two or more started activities, or a process that has not started any yet. BACKGROUND
   * means none.
   */
  enum class AppState {
    FOREGROUND, RETURNED_TO_FOREGROUND, BACKGROUND
  }

  /**
   * OutputStream's bulk write methods fall back to write(Int) byte by byte, so overriding only
   * this method discards all output.
   */
  class NullOutputStream : OutputStream() {
    override fun write(data: Int) {
      // Do nothing at all
    }
  }

  private fun keepStdStreams() {
    if (AppConfig.getInstance().isDebug()) {
      val actualStdOut = System.out
      val actualStdErr = System.err
      System.setOut(actualStdOut)
      System.setErr(actualStdErr)
    }
  }

  /**
   * Holds one Tracker per tracking ID; getTracker guards it with the instance lock.
   */
  private val trackers = HashMap<String, Tracker>()

  /**
   * Google Analytics のトラッカー（トラッキングIDごとに1つ）
   */
  @Synchronized
  fun getTracker(trackingId: String): Tracker? {
    // getOrPut creates a tracker only on the first request for an ID; later calls with the same ID
    // return that same instance.
    return trackers.getOrPut(trackingId) { GoogleAnalytics.getInstance(this).newTracker(trackingId) }
  }

  fun isDebuggable(): Boolean {
    // Kotlin's infix and binds tighter than !=, so the flags are masked first and the result is
    // true when the debuggable bit is set.
    return 0 != applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
  }

  override fun onCreate() {
    super.onCreate()
    // Published first so ActivityTracker and any other reader of sharedInstance find it during the
    // rest of start-up.
    sharedInstance = this
    AppConfig.setApplicationContext(this)

    MyauUtil.onOnCreatePassed()

    // 共通ライブラリへアプリの設定・ファクトリを登録する
    SettingManager.register(env = MyauSetting(), libs = MyauLibsSetting(), res = MyauResourceSetting(), app = MyauAppProjectSetting(), transition = MyauTransitionSetting())
    FactoryManager.selaFactory = MyauSELaFactory()
    FactoryManager.lolaLoginFactory = MyauLOLaLoginFactory()
    FactoryManager.setAccessTotalFactory(MyauAccessTotalFactory())

    KlopColors.applyDarkModeFlag()

    AppLog.logMessage("【アプリ起動】 MyauApplication.onCreate()")

    AppLog.logEvent(
        javaClass.simpleName, "MyAuApplication.onCreate",
        LogLevel2.START
    )

    // ProcessLifecycleOwner dispatches ON_CREATE once per process and ON_START each time the app
    // as a whole becomes visible, so markProcesslessStart runs once and handleProcessStart runs on
    // every launch or return.
    ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        markProcesslessStart()
      }

      override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        handleProcessStart()
      }
    })

    // The current UI mode is stored, then the theme from CommonDataProvider becomes the default
    // night mode before any activity exists, so the first activity already inflates with it.
    CommonDataProvider.saveLastUiMode(applicationContext.resources.configuration.uiMode)
    val d = CommonDataProvider.getApplyingTheme()
    AppCompatDelegate.setDefaultNightMode(d)

    if (!AppConfig.getInstance().isDebug()) {
      // Release builds discard everything written to stdout and stderr.
      System.setOut(logStream)
      System.setErr(logStream)
    } else {
      keepStdStreams()
    }

    // CookieManager.getInstance() is touched only when BrowserCheck reports a browser, and then
    // through AppVersionUtils.runAsync instead of inline.
    if (BrowserCheck.isBrowserAvailable()) {
      AppVersionUtils.runAsync { CookieManager.getInstance() }
    }

    AppLog.logEvent(
        "", "【性能試験用】アプリ起動時速度内訳の累計時間",
        LogLevel2.START, "測定開始"
    )
    AppLog.logEvent(
        "", "【進捗率調査用】Pre    ", LogLevel2.START,
        "測定開始"
    )

    KlopLauncher.initialize(this)
    AppLog.logMessage("KLoPライブラリ初期化")

    initPicassoCache()

    AppLog.logEvent(
        javaClass.simpleName, "MyAuApplication.onCreate",
        LogLevel2.END
    )

    // FirebaseApp is initialized before the Analytics and Remote Config instances are obtained,
    // because their getInstance calls use the default Firebase app.
    FirebaseApp.initializeApp(this)
    initAdjust()
    firebaseAnalytics = FirebaseAnalytics.getInstance(this)
    initRepro()
    firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    initComponents()

    MobilePushManager.initMobilePush(applicationContext)

    // Reset on every process start; handleProcessStart sets it back to true only for starts where
    // the process already existed.
    AppPrefs.setNewUiExecAppLaunchFlag(false)

    WidgetLogic.updateWidgets(this)

    AppLog.logEvent(
        "", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY,
        "ライブラリ初期化完了"
    )

    AppLog.logEvent(
        "新UIプロセスなし起動", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY,
        "ライブラリ初期化完了"
    )

    AppLog.logEvent(
        "", "【性能試験用】アプリ起動時速度内訳の累計時間",
        LogLevel2.HALFWAY, "ライブラリ初期化完了"
    )
  }

  /**
   * Remote Config settings first, then the fetch. ActivityTracker fetches again every time the app
   * returns to the foreground.
   */
  private fun initComponents() {
    FirebaseRemoteConfigUtil.initRemoteConfig()
    FirebaseRemoteConfigUtil.fetchAndActivate()
  }

  private fun recordLaunchAction() {
    // Clears the executedActionByLaunch entry; ActivityTracker calls this when the last started
    // activity stops.
    DataMapper.clearData("executedActionByLaunch")
  }

  private fun markProcesslessStart() {
    noProcessLaunch = true
    AppLog.logMessage("プロセスなし起動")
  }

  private fun handleProcessStart() {
    // Example: a cold start runs ON_CREATE and then ON_START, so the flag is true here and nothing
    // is recorded. A later return from background runs only ON_START, with the flag false, and
    // sets the new-UI launch flag.
    if (!noProcessLaunch) {
      AppLog.logMessage("プロセスあり起動")
      AppPrefs.setNewUiExecAppLaunchFlag(true)
    }
    noProcessLaunch = false
  }

  private fun initRepro() {
    // Repro logs at DEBUG in debug builds and only at ASSERT otherwise; the level is set before
    // setup.
    if (AppConfig.getInstance().isDebug()) {
      Repro.setLogLevel(Log.DEBUG)
    } else Repro.setLogLevel(Log.ASSERT)
    Repro.disableInAppMessagesOnForegroundTransition()
    Repro.setup(
        this,
        AppResources.decode(ServiceKeys.reproKey())
    )
    Repro.enablePushNotification()
    // The callback from setReproUserId receives the Firebase app instance ID and makes it the
    // Repro user ID.
    MyauFirebase().getAppInstanceId(setReproUserId())
  }

  private fun initAdjust() {
    AppLog.logMessage("initAdjust")

    // Debug builds report to the Adjust sandbox environment, all other builds to production.
    val environment: String = if (AppConfig.getInstance().isDebug()) {
      AdjustConfig.ENVIRONMENT_SANDBOX
    } else {
      AdjustConfig.ENVIRONMENT_PRODUCTION
    }

    val config = AdjustConfig(
        this, AppResources.decode(
        ServiceKeys.adjustKey()
    ), environment
    )
    if (AppConfig.getInstance().isDebug()) {
      config.setLogLevel(LogLevel.VERBOSE)
    } else {
      config.setLogLevel(LogLevel.ASSERT)
    }
    // Copies each non-empty attribution field (network, campaign, ad group, creative) into its own
    // Repro string profile; a null or empty field leaves that profile value untouched.
    config.setOnAttributionChangedListener { attribution ->
      AppLog.logMessage("Adjust setOnAttributionChangedListener $attribution")
      if (attribution.network?.isNotEmpty() == true) {
        AppLog.logMessage("Adjust setOnAttributionChangedListener Network")
        Repro.setStringUserProfile("[Adjust]Network", attribution.network)
      }
      if (attribution.campaign?.isNotEmpty() == true) {
        AppLog.logMessage("Adjust setOnAttributionChangedListener Campaign")
        Repro.setStringUserProfile("[Adjust]Campaign", attribution.campaign)
      }
      if (attribution.adgroup?.isNotEmpty() == true) {
        AppLog.logMessage("Adjust setOnAttributionChangedListener Adgroup")
        Repro.setStringUserProfile("[Adjust]Adgroup", attribution.adgroup)
      }
      if (attribution.creative?.isNotEmpty() == true) {
        AppLog.logMessage("Adjust setOnAttributionChangedListener Creative")
        Repro.setStringUserProfile("[Adjust]Creative", attribution.creative)
      }
    }

    Adjust.onCreate(config)
    // ActivityTracker is registered from inside initAdjust, so moving or skipping this call also
    // removes the foreground and background tracking.
    registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    registerActivityLifecycleCallbacks(ActivityTracker())
  }

  /**
   * repro userIdのセット
   */
  private fun setReproUserId(): (String?) -> Unit {
    // Returns the callback instead of running it; a null ID leaves the Repro user ID unchanged and
    // logs nothing.
    return {
      it?.let {
        Repro.setUserID(it)
        AppLog.logObject(
            "Firebaseアプリインスタンス" +
            "ID = " + it +
            " Reproユーザ" +
            "ID = " + Repro.getUserID(), "ユーザID"
        )
      }
    }
  }

  private fun initPicassoCache() {
    try {
      val activityManager = this
          .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
      // Same masking as in isDebuggable; largeMemoryClass is used only when the manifest requests
      // a large heap.
      val largeHeap = 0 != applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP

      val megabyte: Int = 1024 * 1024
      val normalsize: Int = activityManager.memoryClass

      // A seventh of the memory class (in bytes) is used for the image memory cache.
      val memoryCacheSize = (if (largeHeap) activityManager.largeMemoryClass else normalsize) * megabyte

      // Example: a memoryClass of 256 gives 268,435,456 bytes, so the LRU cache gets 38,347,922
      // bytes, about 36.6 MB.
      val cache = LruCache(memoryCacheSize / 7)
      val builder = Picasso.Builder(this)
      val client = builder.indicatorsEnabled(false)
          .loggingEnabled(isSandboxMode())
          .memoryCache(cache)
          .build()

      // Picasso throws if a singleton has already been set; the catch below logs such a failure
      // instead of aborting start-up.
      Picasso.setSingletonInstance(client)
    } catch (e: Exception) {
      AppLog.logError(e.message, throwable = e)
    }
  }

  private fun isSandboxMode(): Boolean {
    // Picasso logging is on only in debug builds where RemoteSettings.isCheckEnabled() is false;
    // when that check is enabled, logging is off whatever the build type.
    val sandboxEnabled =
      if (RemoteSettings.isCheckEnabled()) {
        false
      } else {
        AppConfig.getInstance().isDebug()
      }

    return sandboxEnabled
  }

  /**
   * Forwards every activity resume and pause to Adjust so its session time follows the visible
   * activity.
   */
  class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
      Adjust.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
      Adjust.onPause()
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {}
  }

  /**
   * Tracks the foreground/background state of the application and the current activity.
   */
  class ActivityTracker : Application.ActivityLifecycleCallbacks {
    companion object {
      /**
       * Counts activities started minus activities stopped. Android starts the next activity
       * before stopping the previous one, so switching screens goes 1, 2, 1 and never reaches 0;
       * only leaving the app does.
       */
      private var startedCount = 0
      /**
       * Set when the first activity created in a fresh process is a launch activity, so
       * onActivityStarted skips recording WITH_PROCESS; it is cleared on every first start.
       */
      private var launchFlag = false
      private var currentActivityName: String = ""
      /**
       * Assigned in onActivityResumed; reading it, or findCurrentActivity, before any activity has
       * resumed throws UninitializedPropertyAccessException.
       */
      lateinit var currentActivity: Activity

      val findCurrentActivity: Activity
        get() {
          return currentActivity
        }

      val isCordovaActivity: Boolean
        get() {
          // Compares simple class names, so a subclass of MyauCordovaActivity does not count.
          return currentActivityName == MyauCordovaActivity::class.java.simpleName
        }

      val isNewUiActivity: Boolean
        get() {
          return currentActivityName == NewUIMyauActivity::class.java.simpleName
        }

      /**
       * True when the last resumed activity is one of the main activities.
       */
      val isMyAuActivity: Boolean
        get() = isCordovaActivity || isNewUiActivity
    }

    override fun onActivityCreated(
        activity: Activity,
        savedInstanceState: Bundle?
    ) {
      // Only an activity created while nothing is started is considered here.
      if (0 == startedCount) {
        if (activity is MyauCordovaActivity) {
          launchFlag = true
          TraceManager.startTraceIfNamed(StartEvent.APP_START_1)
          TraceManager.addAttributes(TriggerCondition.PatternTrigger(LaunchPattern.appLaunch))
          AppPrefs.recordLaunchAttribute(
              LaunchAttribute.WITHOUT_PROCESS
          )
        } else if (activity is TerminalActivity) {
          // state is FOREGROUND here only in a fresh process, so a TerminalActivity created on a
          // return from background leaves launchFlag false.
          if (AppState.FOREGROUND == MyAuApplication.sharedInstance.state) {
            launchFlag = true
            AppPrefs.recordLaunchAttribute(
                LaunchAttribute.WITHOUT_PROCESS
            )
          }
        }
      }
    }

    override fun onActivityStarted(activity: Activity) {
      startedCount++
      if (1 == startedCount) {
        MyAuApplication.sharedInstance.state = AppState.RETURNED_TO_FOREGROUND

        AppPrefs.setInBackground(false)

        if (!launchFlag) {
          AppPrefs.recordLaunchAttribute(LaunchAttribute.WITH_PROCESS)
          TraceManager.startTraceIfNamed(StartEvent.APP_START_2)
        }
        launchFlag = false

        // Runs after recordLaunchAttribute because logLaunchEvent reads the attribute back from
        // AppPrefs as the event label.
        logLaunchEvent()

        FirebaseRemoteConfigUtil.fetchAndActivate()
      } else if (1 < startedCount) {
        MyAuApplication.sharedInstance.state = AppState.FOREGROUND
      }
    }

    override fun onActivityResumed(activity: Activity) {
      currentActivityName = activity::class.java.simpleName
      currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
      --startedCount
      // The last started activity stopped, so the app counts as backgrounded: traces are dropped,
      // the last push URL is cleared and a leave-to-background event is tracked.
      if (0 == startedCount) {
        MyAuApplication.sharedInstance.recordLaunchAction()
        MyAuApplication.sharedInstance.state = AppState.BACKGROUND
        TraceManager.removeAll()
        AppPrefs.setInBackground(true)
        PushMessageHelper.setLastUrl(null)

        val launchEvent2 = AccessTotalEventInfo(AccessTotalEventType.LEAVE_APP_TO_BACKGROUND)
        AccessTotalUtil.trackPage(
            launchEvent2.title,
            launchEvent2.action,
            launchEvent2.label, AppConst.AccessTotalType.CLICK, null
        )
      }
    }

    override fun onActivitySaveInstanceState(
        activity: Activity,
        outState: Bundle
    ) {
    }

    override fun onActivityDestroyed(activity: Activity) {}

    private fun logLaunchEvent() {
      val launchEvent = AccessTotalEventInfo(AccessTotalEventType.LAUNCH_APP)
      AccessTotalUtil
        .trackPage(
          launchEvent.title,
          launchEvent.action,
          AppPrefs.getLaunchAttribute(),
          AppConst.AccessTotalType.CLICK,
          null
        )

      AppPrefs.onAppLaunched()
    }
  }

  companion object {
    lateinit var sharedInstance: MyAuApplication
  }
}
