/*
 * Every app launch passes through this short-lived activity. It checks the browser, may wait for
 * startKlop's update check, and then reads the launching intent's extras and data URL.
 * launchFromIntent normalises that URL. resolveUrlData stores the new-UI scheme in AppPrefs and
 * returns a screen id, and launchTarget acts on both. The steps pass state to each other and to
 * later screens through AppPrefs and AppLaunchController's action queue, so their order matters.
 */
package com.lanretix.cs.main

import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.auuqcommon.models.KLoPAppVersionUpReceiver
import app.bridge.MobilePushManager
import app.bridge.PushMessageHelper
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst
import app.auth2.AppVersionUtils
import app.auth2.KlopLauncher
import app.auth2.MessageProvider
import app.auth2.SdkInitializer
import app.auth2.TraceManager
import app.auth2.ViewUtils
import app.auth2.BrowserCheck
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.logic.logics.AlertLogic
import com.lanretix.auuqcommon.flux.action.SELaAuthAction
import app.navigation.OpoReceiveController
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import app.sela.status.TriggerCondition
import app.sela.status.LaunchPattern
import app.web.AppLog
import app.web.AppResources
import app.web.LogLevel2
import app.web.TextUtils2
import app.action.ActionType
import app.action.ActionType2
import url.scheme.SchemeUrls

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.lanretix.auuqcommon.R
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.newui.activty.NewUIMyauActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

import io.repro.android.Repro

/**
 * 本アプリ起動用Activity
 */
open class TerminalActivity : AppCompatActivity() {

    /**
     * Non-null only when startKlop returned a handle in onCreate. It marks a deferred launch for
     * onResume and is unregistered in onDestroy.
     */
    private var resourceHandle: KLoPAppVersionUpReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.logObject("start")
        AppLog.logObject("【アプリ起動】 TerminalActivity.onCreate()")
        AppLog.logEvent(
            "",
            "新UIアプリ起動時速度計測",
            LogLevel2.HALFWAY
        )
        if (!BrowserCheck.isBrowserAvailable()) {
            AppLog.logObject("WebView有効化案内ダイアログ表示")
            MyauUtil.showWebViewInvalidDialog(this)
            return
        }
        // startKlop is tried only without a plugin instance. If it returns a handle, launching
        // waits for its update check. Otherwise the intent is handled at once with
        // isResourceLoaded false.
        val handle = if (CVSendAppDataPluginLogic.getInstance() != null) null else KlopLauncher.startKlop(this, null)
        if (handle != null) {
            resourceHandle = handle
            return
        }
        launchFromIntent(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        resourceHandle?.unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate, so a deferred launch continues here. It passes
        // isResourceLoaded as true, which makes launchFromIntent skip loadResource.
        resourceHandle ?: return
        KlopLauncher.checkUpdateAndShow(this, AlertLogic) {
            launchFromIntent(true)
        }
    }

    /**
     * Subclasses override this to build their own URL but reuse resolveUrlData and launchTarget.
     */
    protected open fun launchFromIntent(isResourceLoaded: Boolean) {
        // Dashes are stripped before saving, so "12-34" is stored as "1234"; a null or empty
        // result skips both saving and tracking.
        val widgetTelNo = intent.getStringExtra("EXTRA_WIDGET_TRAFFIC_TEL_NO")?.let {
            TextUtils2.removeDashes(it)
        }
        if (!widgetTelNo.isNullOrEmpty()) {
            // 選択された回線をPrefに保存
            AppPrefs.putValue(
                "selectedTelNo",
                widgetTelNo
            )
            AccessTotalUtil.trackPage(
                MessageProvider.getMessage(
                    "Widget.AccessTotal.Message6",
                    AppResources.getString2(R.string.widget_accesstotal_message6)
                ),
                MessageProvider.getMessage(
                    "Widget.AccessTotal.Message17",
                    AppResources.getString2(R.string.widget_accesstotal_message17)
                ),
                type = AppConst.AccessTotalType.CLICK
            )
        }

        // Ignoring the whitelist needs both the extra and isLaunchedBySelf, so the extra alone,
        // set by another app, has no effect.
        val ignoreSchemeWhiteList = intent.getBooleanExtra(
            "EXTRA_IGNORE_SCHEME_WHITE_LIST", false
        ) && isLaunchedBySelf()
        // This extra marks the launch as a push, both in TraceManager and in the stored launch
        // attributes.
        if (intent.getBooleanExtra(
                "EXTRA_SHOULD_SET_MONITORING_ATTRIBUTE",
                false
            )
        ) {
            TraceManager.addAttributes(
                TriggerCondition.PatternTrigger(LaunchPattern.push)
            )
            AppPrefs.setLaunchAttributes(isPush = true)
        }
        val scheme = intent.data?.toString()
        val launchNoProcess = CVSendAppDataPluginLogic.getInstance() == null //プロセス無し起動してるか？
        if (scheme != null) {
            var urlData: String = scheme
            // The opoId value is remembered through setLastUrl before urlData is rewritten below.
            if (PushMessageHelper.hasOpoIdParam(scheme)) {
                val params = AppVersionUtils.parseQuery(scheme)
                PushMessageHelper.setLastUrl(
                    params["myauaplParam_opoId"]
                )
            }
            when {

                // お問い合わせスキーマの場合
                scheme.startsWith("csaplcallcontactfaq://") || scheme.startsWith(
                    "csaplcallcontacttop://"
                ) -> {
                    // Both contact schemes map to the fixed screen MAV013015, and the rest of the
                    // original URL is dropped.
                    urlData = transition().createUri("MAV013015")
                }
                // トップ・ホームスキーマの場合
                scheme.startsWith("csaplcalltoplogin://") || scheme.startsWith(
                    "csaplcallhome://"
                ) -> {
                    urlData = transition().createUri(transition().defaultScreenId())
                }
                // myAuアプリのスキーマの場合
                scheme.contains("myauaplcall://") -> {
                    val query = AppVersionUtils.parseQuery(scheme, false)
                    val p = query["p"]
                    val urlC = query["url_c"]
                    val urlO = query["url_o"]
                    val url = query["url"]
                    AppPrefs.setSchemeUrl(scheme)
                    // Without a non-blank p, url_o, url_c or url there is no target, so the
                    // default screen is used. For example, "?p=" alone falls back, while "?url=x"
                    // keeps the scheme.
                    if ((p == null || p.isBlank()) &&
                        (urlO == null || urlO.isBlank()) &&
                        (urlC == null || urlC.isBlank()) &&
                        (url == null || url.isBlank())
                    ) {
                        urlData = transition().createUri(transition().defaultScreenId())
                    }
                }
            }
            TraceManager.addAttributes(TriggerCondition.PatternTrigger(LaunchPattern.schema))
            AppPrefs.setLaunchAttributes(isScheme = true)
            AppPrefs.setIntentScheme(urlData)
            // Without a process, resources must be loaded before resolveUrlData, unless the caller
            // passed isResourceLoaded as true, as onResume does.
            if (launchNoProcess && !isResourceLoaded) {
                // プロセスなし起動したときはfixedvalueをロード
                ResourceManager.loadResource(true)
            }
            // This runs before the branch choice below, so its AppPrefs writes and queued actions
            // happen even when the URL is opened directly.
            val screenId = resolveUrlData(urlData, ignoreSchemeWhiteList)

            // An http URL with opoId, or an http URL from an SFMC push, is opened directly and
            // launchTarget is skipped. The activity then finishes from the callback.
            if (PushMessageHelper.hasOpoIdParam(urlData) && PushMessageHelper.isHttpUrl(urlData)) {
                PushMessageHelper.openScreenUrl(urlData, this) {
                    finishForSchemeOpen(launchNoProcess)
                }
            } else if (intent.getBooleanExtra("EXTRA_IS_SFMC_PUSH", false) &&
                PushMessageHelper.isHttpUrl(urlData)
            ) {
                AppLog.logObject("[SFMC] 外部ブラウザ遷移")
                PushMessageHelper.openInBrowserFallback(urlData) {
                    finishForSfmcPush(launchNoProcess)
                }
            } else {
                launchTarget(launchNoProcess, urlData, screenId)
            }
        } else {
            // With no data URL, launchTarget gets a null URL and an empty screen id.
            launchTarget(launchNoProcess, null, "")
        }
    }

    /**
     * Without a process, finishAndRemoveTask also removes the activity's task; with a process
     * running, only this activity closes.
     */
    private fun finishForSchemeOpen(launchNoProcess: Boolean) {
        if (launchNoProcess) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }

    /**
     * Activity.referrer prefers the two referrer extras when they are present, so both must be
     * absent for the host to come from the system-reported caller, which must be this package.
     */
    private fun isLaunchedBySelf(): Boolean =
        !intent.hasExtra(Intent.EXTRA_REFERRER) &&
            !intent.hasExtra(Intent.EXTRA_REFERRER_NAME) &&
            referrer?.host == packageName

    private fun finishForSfmcPush(launchNoProcess: Boolean) {
        if (launchNoProcess) {
            finishAndRemoveTask()
        } else {
            finish()
        }
    }

    /**
     * Returns the value launchTarget uses as screenId. For internal browser URLs it is the primary
     * URL of a myauaplcall mapping, or empty for any other mapping. Otherwise it is always the
     * primary URL of the input.
     */
    protected fun resolveUrlData(url: String, ignoreSchemeWhitelist: Boolean): String {
        if (MyauUtil.isInternalBrowserUrl(url)) {
            val newScheme = SchemeUrls.getUrlForScheme(url)
            if (newScheme.contains("myauaplcall://")) {
                val primaryUrl = SchemeUrls.getPrimaryUrl(newScheme)
                AppPrefs.setNewUiAppScheme(primaryUrl)
                return primaryUrl
            } else {
                AppPrefs.setNewUiAppScheme(newScheme)
                return ""
            }
        } else {
            val retUrlData = SchemeUrls.getPrimaryUrl(url)
            // A primary URL that names an available native screen is stored unchanged.
            val screenId = retUrlData.takeIf { transition().isAvailableNativeScreen(it) }
            if (screenId != null) {
                AppPrefs.setNewUiAppScheme(screenId)
                return retUrlData
            } else if (PushMessageHelper.hasOpoIdParam(url)) {
                // openUrl runs for every opoId URL. A click-through action is queued only for
                // non-http URLs, and only when createClickThroughAction returns one.
                PushMessageHelper.openUrl(url)
                if (!PushMessageHelper.isHttpUrl(url)) {
                    // ユーザー反応通知Actionをここで生成する
                    val actionContext =
                        OpoReceiveController.createClickThroughAction(
                            url,
                            AppLaunchController.delegator(),
                            this
                        )
                    if (actionContext != null) {
                        // タスクキューにアクションを追加
                        AppLaunchController.addAction(actionContext)
                        AppLog.logObject("【アプリ起動】 TerminalActivity.onCreate() ユーザー反応通知ActionをaddAction")
                    }
                }
                return retUrlData
            } else {
                // Any other URL is stored as a converted screen id. The whitelist flag is the
                // inverse of ignoreSchemeWhitelist, so a self-launch that asked to ignore the
                // whitelist stores false.
                val screenId = AppLaunchController.convertScreenId(retUrlData)
                AppPrefs.setShouldCheckSchemaUrlWhiteList(!ignoreSchemeWhitelist)
                AppPrefs.setNewUiAppScheme(screenId)
                AppLog.logObject("【アプリ起動】 TerminalActivity.onCreate() 新UI遷移スキーマを保存=$screenId")
                return retUrlData
            }
        }
    }

    companion object

    /**
     * Queues the SELa auth action if needed. Then it either starts MyauCordovaActivity in a new
     * task or, with a process running, reconciles the shown new-UI screen with the requested one.
     */
    protected fun launchTarget(
        launchNoProcess: Boolean,
        urlData: String?,
        screenId: String
    ) {
        if (SdkInitializer.isSelaAuthUrl(urlData)) {
            // SELa認証Actionを行う場合
            AppPrefs.setDuringSelaAuth(true)
            val actionController = AppLaunchController
            val actionContext = SELaAuthAction(
                ActionType2.SELaAuthAction,
                ActionType.SELA_AUTH,
                actionController.delegator(),
                this@TerminalActivity
            )
            // The !! requires urlData to be non-null whenever isSelaAuthUrl accepts it.
            actionContext.args["selaAuthUrl"] = urlData!!
            actionController.addAction(actionContext)
        }
        if (launchNoProcess) {
            // プロセス無しの場合
            AppLog.logObject("【アプリ起動】 TerminalActivity.onCreate() プラグインのインスタンスなし")
            AppLog.logObject("【アプリ起動】 TerminalActivity.onCreate() MyauCordovaActivity起動")
            val myauCordova = Intent(
                this,
                MyauCordovaActivity::class.java
            )
            // The URL, possibly null, is passed in the launch_no_process_scheme_url extra.
            myauCordova.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            myauCordova.putExtra(
                "launch_no_process_scheme_url",
                urlData
            )
            startActivity(myauCordova)
        } else {
            // プロセス有りの場合
            if (CVSendAppDataPluginLogic.getInstance()?.mPlugin?.activity is MyauCordovaActivity) {
                // プラグインのインスタンスあり
                AppLog.logObject("【アプリ起動】 TerminalActivity.onCreate() プラグインのインスタンスあり")
                AppPrefs.setNewUiExecAppLaunchFlag(true)
                AppPrefs.setNewUiButtonSchemeFlag(true)
            }
            if (urlData != null && MyAuApplication.ActivityTracker.isNewUiActivity) {
                // 新ui画面表示中
                val currenActivty = MyAuApplication.ActivityTracker.currentActivity
                // NewUIのActivityにキャスト
                (currenActivty as? NewUIMyauActivity)?.let {
                    // 表示中のFragmentのtagから画面名を取得
                    val newFragment = ViewUtils.findTopFragment(it)
                    // A missing top fragment gives an empty tag, which is still passed to
                    // getScreenId.
                    val currentFragmentAsJsonPath = newFragment?.tag ?: ""
                    val currentFragmentName =
                        it.getScreenId(currentFragmentAsJsonPath)

                    // screenId is converted the same way resolveUrlData stores it. If no screen id
                    // was given or the names differ, the shown new-UI activity is finished. If
                    // they are equal, that screen is already on top, so the stored scheme and
                    // button flag are cleared.
                    if (TextUtils2.isNullOrEmpty(screenId) ||
                        currentFragmentName != AppLaunchController.convertScreenId(
                            screenId
                        )
                    ) {
                        // NewUIと新規起動のURL名が等しくない場合、現在の画面を終了する
                        it.finish()
                    } else {
                        // NewUIと新規起動のURL名が等しい場合、新UI遷移スキーマをクリアする
                        AppPrefs.clearNewUiAppScheme()
                        AppPrefs.clearNewUiButtonSchemeFlag()
                    }
                }
            }
            // Only the running-process path clears the intent scheme saved in launchFromIntent.
            AppPrefs.setIntentScheme("")
        }
        intent.getBooleanExtra("EXTRA_IS_LOCAL_PUSH", false)
        // A notification open is reported to Repro only when the extras contain a repro key.
        intent.extras?.let { bundle ->
            if (bundle.containsKey("repro")) {
                Repro.trackNotificationOpened(bundle.getString("repro"))
            }
        }
        // Every path through launchTarget ends by finishing this activity.
        finish()
        AppLog.logObject("end")
        AppLog.logEvent(
            "",
            "新UIアプリ起動時速度計測",
            LogLevel2.HALFWAY
        )
    }
}
