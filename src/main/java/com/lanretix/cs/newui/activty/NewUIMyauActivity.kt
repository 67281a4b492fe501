/*
 * Sets up the new-UI launch screen and queues its startup work on AppLaunchController.
 * onCreateInternal picks a theme from the device UI mode and the high-contrast preference, and
 * inflates the drawer layout unless the intent asks for a transparent start. onResumeInternal
 * clears the pausing flag on the shared LoginControlInfo, then calls appLaunchCommon and
 * onSchemeLaunch. If either returns true, the controller's action runs asynchronously.
 * appLaunchCommon reads the new-UI launch flag from AppPrefs, and onResumeInternal clears that
 * flag afterwards, so a set flag is used by one resume only.
 */
package com.lanretix.cs.newui.activty

import app.web.AppLog
import app.web.DeviceInfo
import app.web.LogLevel2
import com.lanretix.cs.common.apputil.HeaderUtil
import app.update.ReproMessageAction
import com.lanretix.cs.common.flux.action.MyauSettingDataUpdateAction
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.IntervalUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.cs.common.apputil.MyauUtil
import app.auth2.AppVersionUtils
import app.auth2.KlopColors
import app.auth2.TraceManager
import app.auth2.WindowInsetsHelper
import app.sela.status.AppConstants
import app.sela.status.StartEvent
import app.prefs.AppPrefs
import com.lanretix.cs.main.MyAuActivity
import tracking.LaunchTracker
import com.lanretix.cs.app001.R
import com.lanretix.cs.main.AppLaunchController
import com.lanretix.auuqcommon.flux.action.AppVersionCheckAction
import app.ifaction.LolaLoginAction
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction
import app.theme.ColorRole
import app.action.ActionType
import app.action.ActionType2
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.lanretix.cs.plugin.CVSendAppDataPlugin

/**
 * 新UIの起動Activity
 */
class NewUIMyauActivity : MyAuActivity() {

    /**
     * デバッグ有無
     */
    private var isDebug: Boolean = false

    /**
     * onCreate時の処理
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreateInternal(savedInstanceState: Bundle?) {

        AppLog.log("【アプリ起動】NewUIMyauActivity.onCreateInternal()")

        AppPrefs.setNewUiExecAppLaunchFlag(false)

        AppLog.trace(AccessTotalUtil.getScreenCategory(javaClass.simpleName), javaClass.simpleName, LogLevel2.START)
        AppLog.trace(AccessTotalUtil.getElementCategory(javaClass.simpleName), "10.onCreate", LogLevel2.START)

        AppLog.log("NewUIMyauActivity#onCreate() start")
        // A missing intent or a missing extra both leave isDebug false, because the elvis operator
        // covers the null from intent?.
        isDebug = intent?.getBooleanExtra("EXTRA_IS_DEBUG", false) ?: false

        MyauUtil.clearNewsData()

        // 新UI起動
        if (intent?.getBooleanExtra("EXTRA_IS_TRANSPARENT", false)?.not() != false) {
            // テーマ情報切り替え
            when (MyauUtil.getCurrentDeviceUiMode(this)) {
                // This block runs unless EXTRA_IS_TRANSPARENT is true; with a null intent, null !=
                // false holds, so the full UI is still built. The theme is set before
                // setContentView so the inflated layout picks it up.
                Configuration.UI_MODE_NIGHT_YES -> {
                    setTheme(R.style.NewUIDarkTheme)
                }

                Configuration.UI_MODE_NIGHT_NO -> {
                    // The high-contrast preference is checked only in light mode; in night mode
                    // the dark theme always wins.
                    if (AppPrefs.isHighContrast()) {
                        setTheme(R.style.ContrastTheme)
                    } else {
                        setTheme(R.style.NewUILightTheme)
                    }
                }

                else -> {
                    // Any mode value other than yes or no, for example undefined, falls back to
                    // the base app theme.
                    setTheme(R.style.MyAuAppTheme)
                }
            }

            // コンテンツビュー紐づけ
            setContentView(R.layout.activity_new_ui_content)
            // The drawer is locked closed, so it cannot be swiped open on this screen; the safe
            // call skips the lock if the layout has no R.id.root.
            findViewById<DrawerLayout>(R.id.root)?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            HeaderUtil.initHeader(this)
            val rootParent = findViewById<View>(R.id.root_parent)
            rootParent?.setBackgroundColor(KlopColors.resolveColor(this, ColorRole.APP_BG))
            // Insets are applied to the same root_parent view that got the APP_BG colour; it may
            // be null if the layout lacks that id.
            WindowInsetsHelper.applyInsets(this, rootParent)
        }

        // 縦向き固定
        if (!DeviceInfo.isTablet) {
            // Only phones are locked to portrait; tablets keep the orientation the system chooses.
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // スクリーンの向きを保持
        lastDeviceOrientation = resources.configuration.orientation

        // This END closes the "10.onCreate" START traced at the top of this method.
        AppLog.trace(AccessTotalUtil.getElementCategory(javaClass.simpleName), "10.onCreate", LogLevel2.END, isEnd = true)
    }

    /**
     * Activity復帰時の処理
     */
    override fun onResumeInternal() {
        AppLog.log("NewUIMyauActivity#onResume() start")
        // The stored LoginControlInfo is read from "loginControlInfo"/"info"; if it is missing or
        // of another type, a new instance is used, and it is saved back below either way.
        DataMapper.run {
            // 操作キャンセルフラグを無効にする
            this.getDataMap("loginControlInfo")?.get("info")?.let {
                it as? LolaLoginAction.LoginControlInfo
            } ?: LolaLoginAction.LoginControlInfo()
        }.run loginControlInfo@{
            // Inside this run block, this is the LoginControlInfo, so it is the stored object's
            // flag that is cleared.
            this.mIsPausing = false
            DataMapper.run {
                this.saveData(
                    "loginControlInfo", hashMapOf(
                        "info" to this@loginControlInfo
                    )
                )
            }
        }

        // Both results are stored before the check below so handleSchemeLaunch always runs.
        // Calling both inside the || would skip it whenever appLaunchCommon returns true.
        val callAppLaunch = appLaunchCommon()

        val startParameters = onSchemeLaunch()

        // The flag is cleared only after appLaunchCommon has read it through isNewUiExecAppLaunch,
        // so a flag that was true leads to one round of queued actions.
        AppPrefs.setNewUiExecAppLaunchFlag(false)

        // 新UIのアプリ起動処理のAction実行
        if (callAppLaunch || startParameters) {
            // AppLaunchController.action runs off the calling path, after the actions queued by
            // appLaunchCommon; the post callback is empty.
            AppVersionUtils.runAsyncWithPost({
                AppLog.log("【アプリ起動】 NewUIMyauActivity.onResume() AppLaunchController.action非同期実行")
                AppLaunchController.action(this)
            }, {})
        }

        AppLog.trace(AccessTotalUtil.getElementCategory(javaClass.simpleName), "30.onResume", LogLevel2.END, isEnd = true)
    }

    /**
     * バージョンチェック及びアプリ起動処理の実行
     */
    override fun appLaunchCommon(): Boolean {
        // The interval type, the fixed-value key and the default of 3600 are passed to
        // IntervalUtil; a false result makes the version check and settings update below get
        // queued.
        val isValidVersionCheckInterval = IntervalUtil.isIntervalPeriod(
            AppConst.MyauIntervalType.VER_CHECK,
            fixedValueKey = "VERSION_CHECK_INTERVAL",
            defaultValue = 3600
        )
        val execAppLaunchAction: Boolean
        AppPrefs.apply {
            // With the launch flag off, nothing is queued, the APP_START_2 trace is removed and
            // false is returned.
            execAppLaunchAction = if (isNewUiExecAppLaunch()) {
                if (!isValidVersionCheckInterval) {
                    AppLog.log("バージョンチェック、Zipダウンロード要実行")
                    setVersionCheckStatus(
                        AppConstants.VersionCheckStatus.SCHEDULED
                    )
                    AppVersionCheckAction(
                        ActionType2.AppVersionCheckAction,
                        ActionType.APP_VERSION_CHECK,
                        AppLaunchController.delegator(),
                        this@NewUIMyauActivity,
                    ).apply {
                        this.screenId = this@NewUIMyauActivity.javaClass.simpleName
                        // Both cancel args are set before addAction, so the controller sees them
                        // when the action is queued.
                        getArgs()["needCancelBackgroundRequest"] = true
                        getArgs()["needCancelRequestDuringSELaAuth"] = true
                        // The version check is queued with 40 and the settings update with 50; the
                        // Repro action below is queued without this argument.
                        AppLaunchController.addAction(this, 40)
                    }
                    SettingDataUpdateAction(
                        ActionType2.SettingDataUpdateAction,
                        ActionType.SETTING_DATA_UPDATE,
                        AppLaunchController.delegator(),
                        this@NewUIMyauActivity,
                        MyauSettingDataUpdateAction(),
                    ).apply {
                        this.setReloadRequested(false)
                        this.screenId = this@NewUIMyauActivity.javaClass.simpleName
                        getArgs()["needCancelBackgroundRequest"] = true
                        getArgs()["needCancelRequestDuringSELaAuth"] = true
                        AppLaunchController.addAction(this, 50)
                    }
                } else {
                    TraceManager.removeTrace(StartEvent.APP_START_2)
                }
                // The Repro message action is queued whenever the launch flag is set, whether or
                // not the interval check queued the other two actions.
                ReproMessageAction(
                    ActionType2.ReproShowMessage,
                    ActionType.REPRO_SHOW_MESSAGE,
                    AppLaunchController.delegator(),
                    this@NewUIMyauActivity
                ).let {
                    AppLaunchController.addAction(it)
                }
                LaunchTracker.onAppLaunch()
                true
            } else {
                TraceManager.removeTrace(StartEvent.APP_START_2)
                false
            }
        }
        return execAppLaunchAction
    }

    /**
     * onDestory時の処理
     */
    override fun onDestroy() {
        // A null "isPermissionAgree" value becomes an empty string, and only a non-empty callback
        // id is sent to CVSendAppDataPlugin.
        super.onDestroy()
        val callbackId = DataMapper.run {
            this.getString("isPermissionAgree") ?: ""
        }
        if (callbackId.length > 0) {
            CVSendAppDataPlugin.sendCallBackResult(callbackId)
        }
    }



    /**
     * コンパニオンオブジェクト
     */
    companion object {
    }
}
