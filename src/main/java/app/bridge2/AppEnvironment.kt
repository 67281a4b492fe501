/*
 * Supplies the EnvironmentProvider values for this build. Most are fixed strings and flags; a few
 * are read at call time from package info, AppConfig, device checks and AppPrefs. The version name
 * is cut at its first hyphen both in versionNumber and inside the webview user agent, so the two
 * must be changed together. Logging calls are forwarded to TimingLogger. The BuildLabels companion
 * turns the current service channel, or fixed flavor strings, into display labels. Nothing is
 * cached, so each getter recomputes on every read.
 */
package app.bridge2

import android.content.pm.PackageManager
import app.activitybridge.ActivityBridge
import app.auth2.DeviceChecks
import app.auth2.AppVersionUtils
import app.bridge.AppStateHelper
import app.bridgeapi.EnvironmentProvider
import app.config.AppConfig
import app.debugmenu.DebugMenuSetup
import app.devmenu.DevMenuProvider
import app.notify.TimingLogger
import app.prefs.AppPrefs
import app.prefs.DataProvider
import app.sela.status.AppConstants
import app.web.AgentType
import app.web.AppResources
import app.web.DeviceInfo
import app.web.LogLevel2
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic
import java.util.Locale

class AppEnvironment: EnvironmentProvider {

   /**
    * Returns the package versionName cut before its first hyphen, so 2.1-dev becomes 2.1. A null
    * name or a missing package yields an empty string.
    */
   private val versionNumber: String
        get() {
            try {

                var version: String? = AppResources.getPackageInfo().versionName
                if (version == null) {
                    version = ""
                }
                // drop any suffix after the first '-'
                val index = version.indexOf("-")
                if (index != -1) {
                    version = version.substring(0, index)
                }
                return if (version != null) {
                    version
                } else {
                    ""
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                return ""
            }
        }

    override val isNetworkAllowed: Boolean
        get() {
            // The checks run in order and the first match decides. When the AppConfig instance is
            // not a test environment, the result is false whatever the device checks would say.
            if (!AppConfig.getInstance().isTestEnvironment) {
                return false
            }
            if (!DeviceChecks.isDeviceSafe()) {
                return true
            }
            if (!DeviceInfo.isSupported()) {
                return false
            }
            return true
        }

    override val isTestEnvironment: Boolean
        get() = false

    override fun encodeUrl(url:String): String? {
        return AppStateHelper.encode(url)
    }

    override val buildType: AppConstants.BuildType
        get() {
            // Yields BuildType.RELEASE through valueOf, which throws IllegalArgumentException if
            // the enum has no constant with exactly that name.
            val type = "release".uppercase(Locale.ENGLISH)
            return AppConstants.BuildType.valueOf(type)
        }

    override val isDebuggable: Boolean
        get() {
            // True whenever isNetworkAllowed is true, so this getter reruns all of that getter's
            // checks; otherwise it depends on the configured build type being DEBUG.
            if (isNetworkAllowed) {
                return true
            }
            return AppConfig.getInstance().buildType == AppConstants.BuildType.DEBUG
        }

   override val settings : DevMenuProvider
        get() {
            return DebugMenuSetup
        }

    override val pluginClassName : String
        get() {
           return "com.lanretix.cs.plugin.CVSendAppDataPlugin"
        }

    override val buildMode: String
        get() {
            return "release"
        }

    override val loginProvider:String
        get() {
            return "shoyoGoogle"
        }

    override val packageName : String
        get() {
            return "com.lanretix.cs.app001"
        }

    override fun buildUserAgent(userAgent: AgentType): String {
        return when (userAgent) {
            // The result has the form myAuAppWebview/<ua>/auCSWebView/<version>/<build mode>. If
            // package info is unavailable, the version segment and its slash are left out.
            AgentType.WEBVIEW -> {
                val ua = AppPrefs.userAgent
                try {
                    val version: String? = AppResources.getPackageInfo().versionName
                    var versionStr = version ?: ""
                    val p = versionStr.indexOf("-")
                    if (p != -1) {
                        versionStr = versionStr.substring(0, p)
                    }
                    return "myAuAppWebview/" + ua + "/auCSWebView/" + versionStr + "/" + DataProvider.getBuildMode()
                } catch (exception: PackageManager.NameNotFoundException) {
                    return "myAuAppWebview/" + ua + "/auCSWebView/" + DataProvider.getBuildMode()
                }
            }
            AgentType.OPO, AgentType.APP -> {
                val ua = AppPrefs.userAgent
                // Appends " auCsApp/<versionNumber> BuildVersion/<webBuildVersion>" to the stored
                // agent. An empty versionNumber leaves just "auCsApp/".
                val param = String.format(" %s/%s %s/%s", "auCsApp", versionNumber, "BuildVersion", AppPrefs.webBuildVersion)
                ua + param
            }
            AgentType.Nazs -> {

                AppPrefs.userAgent + " nazs-android/2.0.0"
            }
            AgentType.Pazs -> {

                AppPrefs.userAgent + " pazs-android/2.0.0"
            }
            else -> {
                AppPrefs.userAgent
            }
        }
    }

    override val paramPrefix:String
        get() {
            return "myauaplParam_"
        }

    override val cordovaActivity: ActivityBridge?
        get() {
            // Null when there is no plugin logic instance, no plugin or no activity, or when the
            // activity is not a MyauCordovaActivity.
            return (CVSendAppDataPluginLogic.getInstance()?.mPlugin?.activity as? MyauCordovaActivity)
        }

    override fun logDebug(any:Any?,tag:String) {
        TimingLogger.trace(any, tag)
    }

    override fun logMeasure(
        category: String,
        tag: String,
        measure: LogLevel2,
        addMessage: String,
        isOutputError: Boolean
    ) {
        TimingLogger.recordTiming(category, tag, measure, addMessage)
    }

    override fun logError(message : String?, tag: String, e: Throwable) {
        TimingLogger.traceError(message, tag, e)
    }

    override val serviceChannel: AppConstants.ServiceChannel
        get() {
            // Both comparisons are between fixed literals that differ, so this getter returns
            // ServiceChannel.COMM.
            if ("K1".equals("shoyoGoogle", ignoreCase = true)) {
                return AppConstants.ServiceChannel.K1
            } else if ("K3".equals("shoyoGoogle", ignoreCase = true)) {
                return AppConstants.ServiceChannel.K3
            }
            return AppConstants.ServiceChannel.COMM
        }

    companion object BuildLabels {
        /**
         * Maps the channel reported by AppStateHelper to a label. K1 and K3 get lowercase codes,
         * and COMM or any other value gets the commercial label.
         */
        fun getChannelLabel() : String {
            val channel = AppStateHelper.getChannel()
            val label = when(channel) {
                AppConstants.ServiceChannel.COMM -> {
                    "商用" }
                AppConstants.ServiceChannel.K1 -> {
                    "k1"}
                AppConstants.ServiceChannel.K3 -> {
                    "k3"}
                else -> "商用"
            }
            return label
        }
        /**
         * Same mapping as getChannelLabel, except that COMM and any other channel get the trial
         * label.
         */
        fun getTrialLabel()  : String {
            val channel = AppStateHelper.getChannel()
            val label = when(channel) {
                AppConstants.ServiceChannel.COMM -> {
                    "トライアル" }
                AppConstants.ServiceChannel.K1 -> {
                    "k1"}
                AppConstants.ServiceChannel.K3 -> {
                    "k3"}
                else -> "トライアル"
            }
            return label
        }

        /**
         * Unlike the two labels above, K1 has no branch here and falls through to the commercial
         * label; only K3 gets its own code.
         */
        fun getCommercialLabel()  : String {
            val channel = AppStateHelper.getChannel()
            val label = when(channel) {
                AppConstants.ServiceChannel.COMM -> {
                    "商用" }
                AppConstants.ServiceChannel.K3 -> {
                    "k3"}
                else -> "商用"
            }
            return label
        }

        fun getVerifyLabel() : String {
            val flavor = "com"
            // With flavor fixed to "com" and the crB comparison false, no earlier branch matches,
            // so the result is "k3".
            val label = when {
                "mirror" == flavor -> "ミラー"
                "verify" == flavor -> "k3"
                "crB".equals(
                    "shoyoGoogle",
                    ignoreCase = true
                ) -> "商用"
                else -> "k3"
            }
            return label
        }
        fun getCommLabel() : String {
            val label = "商用"
            return label
        }
        fun getVerifyText() : String {
            val flavor = "com"
            // The flavor is fixed to "com", so the first branch wins and the commercial text is
            // returned.
            val label = when {
                "com" == flavor -> "商用"
                "verify" == flavor -> "検証"
                else -> "開発"
            }
            return label
        }

        fun getVerifyFlagLabel(): String {
            // Unlike the labels above, this one depends only on AppVersionUtils.isVerifyBuild and
            // not on the service channel.
            return if (AppVersionUtils.isVerifyBuild) {
                "検証"
            } else {
                "商用"
            }
        }
    }
}
