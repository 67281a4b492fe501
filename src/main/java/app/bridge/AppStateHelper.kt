/*
 * Gathers static helpers shared across the app: build and OS checks, notification state, logout
 * cleanup, version-range matching, launch-time action decisions, phone-number ordering and
 * blocking error dialogs. Many decisions read comma-separated lists from RemoteConfig and compare
 * them with local state kept in AppPrefs, LoginControlStore, CookieHelper or DataProvider. Version
 * lists pass through isVersionInList into isVersionInRange, which isNewUiSupportedOs relies on.
 * clearAuIdData is the logout path; it wipes cookies, preferences, caches, login-control storage,
 * notifications and periodic jobs, then clears the remotely configured state keys. The nested
 * listener classes close the activity hosting a dialog, some after running a caller-supplied
 * callback first.
 */
package app.bridge

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import app.auth2.ActionLogger
import app.auth2.AppVersionUtils
import app.auth2.CheckIntervalManager
import app.auth2.DeviceChecks
import app.auth2.KlopLauncher
import app.auth2.MessageProvider
import app.auth2.VersionInfo
import app.config.RemoteConfig
import app.login.LoginStatus
import app.notify.NotificationHelper
import app.prefs.AppPrefs
import app.prefs.CacheKeyBuilder
import app.prefs.DataProvider
import app.prefs.PrefsCleaner
import app.prefs.ScreenFragment
import app.store.LoginControlStore
import app.telnum.TelNumStore
import app.types.AppTypes.CheckType
import app.types.AppTypes.ServiceChannel
import app.web.AppLog
import app.web.AppResources
import app.web.CookieHelper
import app.web.DeviceInfo
import app.web.JsonUtil
import app.web.TextUtils2
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import com.lanretix.cs.common.logic.service.PeriodicJobScheduler
import com.lanretix.cs.common.logic.widget.WidgetHelper
import com.lanretix.cs.common.views.dialog.AlertDialogClickListener
import com.lanretix.cs.main.MyAuApplication
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic

abstract class AppStateHelper {

    companion object {
        /**
         * Tests a fixed literal case-insensitively, first for K1 and then for K3, so if both
         * matched K1 would win; when neither matches the result is COMM.
         */
        fun getAppType(): ServiceChannel {
            val appType =
                if ("shoyoGoogle".contains("K1", ignoreCase = true)) {
                    // K1の場合
                    ServiceChannel.K1
                } else if ("shoyoGoogle".contains("K3", ignoreCase = true)) {
                    // K3の場合
                    ServiceChannel.K3
                } else {
                    // それ以外の場合
                    ServiceChannel.COMM
                }
            return appType
        }

        @Suppress("DEPRECATION")
        fun isNotificationEnabled(context: Context): Boolean {
            // On Android 8 and later a notification can be blocked either app-wide or per channel,
            // so both are checked there; earlier versions only have the app-wide switch.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Android8以上の場合
                AppLog.log("Android8以上の場合")
                val notificationManager: NotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // 通知チャネルの存在チェック
                val channel = notificationManager
                        .getNotificationChannel("MyAu")
                // Creating the channel when it is missing lets the importance lookup below read a
                // channel rather than the null that a missing channel returns.
                if (channel == null) {
                    AppLog.log("通知チャネルを作成する")
                    NotificationHelper.createChannel()
                }
                val isEnabled1 = notificationManager.areNotificationsEnabled()
                // Returns true only when app-wide notifications are on and the channel's
                // importance is anything other than IMPORTANCE_NONE; every other path falls
                // through to false.
                if (isEnabled1) {
                    AppLog.log("通知設定がONになっています")
                    // 作成後のチャネルを取得し直して重要度を確認する
                    val importance = notificationManager.getNotificationChannel("MyAu").importance
                    if (importance != NotificationManager.IMPORTANCE_NONE) {
                        AppLog.log("通知チャネル設定がONになっています")
                        return true
                    }
                }
                false
            } else {
                AppLog.log("Android8未満の場合")
                val notificationManager = NotificationManagerCompat.from(context)
                val isEnabled2 = notificationManager.areNotificationsEnabled()
                if (isEnabled2) {
                    AppLog.log("通知設定が許可されている場合、対象外")
                }
                isEnabled2
            }
        }

        private fun clearLogoutData() {
            // The config value is a comma-separated list of keys whose ScreenFragment state is
            // dropped on logout; an empty value means nothing is cleared.
            val dataStrings = RemoteConfig.getStringOrDefault(
                "CLEAR_DATA_BY_LOGOUT",
                ""
            )
            if (dataStrings.isEmpty()) {
                AppLog.log("ログアウト時に消す必要のある情報はありませんでした")
                return
            }

            val lists = dataStrings.split(",").toTypedArray()

            // Each key is passed through exactly as split, so surrounding spaces in the config
            // become part of the key.
            for (key in lists) {
                ScreenFragment.clearState(key)
                AppLog.log("ログアウト時に消す必要のある情報が削除されました key= $key")
            }

        }

        /**
         * Clears the version-check interval through CheckIntervalManager and also removes the raw
         * preference keys, so the next update, version and phone-number-sort checks are no longer
         * held back by a stored interval.
         */
        fun clearCheckIntervals() {
            CheckIntervalManager.clearCheckInterval(
                CheckType.VER_CHECK,
                key = "VERSION_CHECK_INTERVAL"
            )
            val prefs = AppPrefs
            prefs.remove("UPDATE_CHECK_INTERVAL")
            prefs.remove("VERSION_CHECK_INTERVAL")
            prefs.remove("TEL_NUM_SORT_INTERVAL")
        }

        fun clearAuIdData(context: Context) {
            // Only an AppCompatActivity is accepted; for any other context the method returns
            // before anything is cleared.
            val activity = context as? androidx.appcompat.app.AppCompatActivity
            if (null == activity) return

            AppLog.log("clearAuIdData start")

            // Cookie
            CookieHelper.clearCookies()

            // SharedPreference
            PrefsCleaner.clear()

            // 更新チェック、バージョンチェック間隔クリア
            clearCheckIntervals()

            // Tokens and selection data are removed from preferences individually, in addition to
            // the general PrefsCleaner.clear call above.
            val appPrefs = AppPrefs
            appPrefs.clearSelectedData()
            appPrefs.clearAcst()
            appPrefs.clearCcaAnch()
            appPrefs.clearCcaAutkt()
            appPrefs.clearVtkt()

            // キャッシュデータ
            CacheKeyBuilder.clearKeys(
                mutableListOf(
                    CacheKeyBuilder.buildKey(
                        "WidgetSettingsEntity",
                        "pref_if_data"
                    )
                )
            )

            // ログイン制御ストレージ削除
            LoginControlStore.clear()
            LoginControlStore.clearSession()

            // The login flag is set to false before notifications and widgets are refreshed, so
            // widgets redrawn by refreshAll see the logged-out state.
            appPrefs.setAuIdLoginStatus(false)

            // 通知の削除
            val notificationManager =
                activity.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            // The safe cast means a missing notification service just skips cancelling, instead of
            // throwing.
            notificationManager?.cancelAll()

            appPrefs.clearMsgboxAndChatCounts()

            // ウィジェットを更新する
            WidgetHelper.refreshAll(context)

            // 定期実行ジョブ
            PeriodicJobScheduler.cancelAll()

            appPrefs.clearDscrrslFlag()

            appPrefs.clearIf0248Processing()

            DeviceChecks.openStore(activity, "16820676", "com.example.cs.app001")

            KlopLauncher.reset()

            appPrefs.clearOpoRetryData()

            appPrefs.clearNewUiAppScheme()

            appPrefs.clearNewUiExternalBrowserScheme()

            // The agreement process is reset, so it has to be completed again after the next
            // login.
            appPrefs.setCompleteAgreementProcess(false)

            ActionLogger.recordValue(
                "login_status",
                LoginStatus.LOG_OUT.value
            )

            // The remotely listed state keys are cleared last, after all the fixed stores above.
            clearLogoutData()
        }

        /**
         * キーを指定してキャッシュデータ、ログイン制御ストレージのデータを削除する
         * @param key
         */
        fun clearDataByKey(key: String) {
            // Removes one key from both the cache and login-control storage; unlike
            // clearCacheData, nothing else is touched.
            CacheKeyBuilder.clearKey(key)
            LoginControlStore.remove(key)
        }

        fun clearCacheData() {
            // Wipes developer settings, preferences, all cache keys and login-control storage,
            // including session data; unlike clearAuIdData it leaves cookies, notifications and
            // jobs alone.
            DevSettingsStore.clear()
            PrefsCleaner.clear()
            CacheKeyBuilder.clearAll()
            LoginControlStore.clear()
            LoginControlStore.clearSession()
        }

        /**
         * 指定バージョンが配列データに含まれているかチェック
         * @param checkVersionList 配列データ
         * @param comparedVersion 指定バージョン
         * @return true：含まれている　false：含まれていない
         */
        fun isVersionInList(checkVersionList: List<String>, comparedVersion: String): Boolean {
            // Each entry is either a range "min-max" or a single version, which is matched as the
            // range from itself to itself; for example "26-28" splits into "26" and "28", and "27"
            // becomes the range "27" to "27".
            for (rangeString in checkVersionList) {
                val splitIndex = rangeString.indexOf("-")
                // A hyphen at index 0 does not count as a separator, so such an entry is compared
                // whole as a single version.
                if (splitIndex > 0) {
                    if (isVersionInRange(
                            rangeString.substring(0, splitIndex),
                            rangeString.substring(splitIndex + 1),
                            comparedVersion
                        )
                    ) {
                        return true
                    }
                } else {
                    // An empty entry, such as the one produced by splitting an empty config
                    // string, fails to parse in isVersionInRange and never matches.
                    if (isVersionInRange(rangeString, rangeString, comparedVersion)) {
                        return true
                    }
                }
            }

            return false
        }

        fun convertPermissionName(permission: String): String {
            // Maps the plugin's raw permission names to Android manifest permission constants; any
            // unknown name yields an empty string, which callers must treat as no permission.
            return if (permission == CVSendAppDataPluginLogic.PermissionName.READ_PHONE_STATE.rawValue) {
                // 電話情報
                Manifest.permission.READ_PHONE_STATE
            } else if (permission == CVSendAppDataPluginLogic.PermissionName.ACCESS_FINE_LOCATION.rawValue) {
                // 位置情報
                Manifest.permission.ACCESS_FINE_LOCATION
            } else if (permission == CVSendAppDataPluginLogic.PermissionName.ACCESS_BACKGROUND_LOCATION.rawValue) {
                // バックグラウンド位置情報
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Background location only exists as a separate permission from Android 10
                    // (Q), so on older versions the result is an empty string.
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                } else {
                    ""
                }
            } else {
                ""
            }
        }

        /**
         * URLに対応したクッキーからACSTの値を抜き出す
         * @param url URL
         * @return ACSTの値
         */
        fun extractAcstValue(url: String): String? {
            val cookieMap = CookieHelper.getCookies(url)
            // The exact cookie name is preferred; only when it is missing or empty does the loop
            // take the first cookie whose trimmed name contains "ACST", in the map's iteration
            // order.
            var acst = cookieMap["CCAAUACST"]
            if (null == acst || acst.isEmpty()) {
                // 補助条件
                for (entry in cookieMap.entries) {
                    if (entry.key.trim().contains("ACST")) {
                        acst = entry.value
                        break
                    }
                }
            }
            // A value that was found is persisted, so a later call whose cookies lack it can still
            // return this value from AppPrefs.
            if (acst != null && !TextUtils2.isEmpty(acst)) {
                // 取得できた
                AppPrefs.setAcst(acst)
                return acst
            }

            // 取得できなかった
            // 永続化されているデータがあればそれを使用する
            return AppPrefs.getAcst()
        }

        fun isGoogleBuild(): Boolean {
            return "shoyoGoogle".contains("google", ignoreCase = true)
        }

        /**
         * ナイトモードの設定値を取得する
         */
        fun getUiMode(context: Context): Int {
            // Masking keeps only the night bits, so the result is UI_MODE_NIGHT_YES,
            // UI_MODE_NIGHT_NO or UI_MODE_NIGHT_UNDEFINED.
            return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        }

        /**
         * 新UI対象OSかチェック
         * @return true：新UI対象OS　false：新UI対象外OS
         */
        fun isNewUiSupportedOs(): Boolean {
            // The API level is compared as a version string, for example "29" against list entries
            // like "26-28".
            val osApiLevel = DeviceInfo.getApiLevel()
            AppLog.log("端末のAPIレベル: " + osApiLevel)
            val unsupportedOsList = RemoteConfig.getString(
                "NEW_UI_UNSUPPORTED_OS_LIST"
            ).split(",")
            AppLog.log("新UI非対応OSリスト: " + unsupportedOsList)

            // The unsupported list acts as a block list and the supported list as an override; for
            // example, with unsupported "26-30" and supported "29", level 29 is allowed, level 27
            // is rejected and level 31 is allowed.
            if (!isVersionInList(unsupportedOsList, osApiLevel)) {
                AppLog.log("新UI非対応OSリストに含まれなかったので、新UI対象OSと判定する")
                return true // 新UI非対応OSリストに含まれなかった場合
            }

            val supportedOsList = RemoteConfig.getString(
                "NEW_UI_SUPPORTED_OS_LIST"
            ).split(",")
            AppLog.log("新UI対応OSリスト: " + supportedOsList)

            if (isVersionInList(supportedOsList, osApiLevel)) {
                AppLog.log("新UI非対応OSリストに含まれたが、新UI対応OSリストに含まれたので、新UI対象OSと判定する")
                return true // 新UI非対応OSリストに含まれたが、新UI対応OSリストに含まれた場合
            }

            AppLog.log("新UI非対応OSリストに含まれ、新UI対応OSリストには含まれていないので、新UI対象OSではないと判定する")
            return false // 新UI非対応OSリストに含まれ、新UI対応OSリストには含まれていない場合
        }

        /**
         * Cocoaログイン対象のURLか判定する
         *
         * @param url 遷移・遷移予定のURL
         * @return Cocoaログイン対象URLの場合はtrue、それ以外はfalse
         */
        fun isCocoaLoginUrl(url: String?): Boolean {
            if (null != url) {
                // Prefix match: a URL qualifies if it starts with any comma-separated entry of the
                // configured list; a null URL never qualifies.
                for (s in RemoteConfig.getString("URL_AUID_COCOA_LOGIN_URLS").split(",")) {
                    if (url.startsWith(s)) {
                        return true
                    }
                }
            }

            return false
        }

        /**
         * Cookie【CCAAUTKT】または【VTKT】が存在するかチェックする。
         *
         * @return true:いずれかのCookieが存在する　false:いずれも存在しない
         */
        fun isCocoaLoginRequired(): Boolean {
            // 【CCAAUTKT】の存在チェック
            val url = AppVersionUtils.getValue("IF_OIFWBMAA0013")
            // Either cookie is enough; CCAAUTKT is looked up under a URL from AppVersionUtils and
            // VTKT under a URL from RemoteConfig.
            if (CookieHelper.hasCookie("CCAAUTKT", url)) {
                return true
            }
            // 【VTKT】の存在チェック
            if (CookieHelper.hasCookie("VTKT", RemoteConfig.getValue("URL_AFTER_COCOA_LOGIN"))) {
                return true
            }
            return false
        }

        /**
         * au IDでログイン済みか
         */
        val isAuthenticated: Boolean
            get() = AppPrefs.isAuIdLoggedIn()

        /**
         * MPOP/POPV2 URL変換対象OSバージョンリストを取得する
         * @return バージョンリストの文字列
         */
        fun getPpmVerList(): String {
            // Returns the raw comma-separated config string without splitting or validating it.
            val list = RemoteConfig.getString("PPM_VER_LIST")
            return list
        }

        /**
         * バージョンがバージョンレンジ内かのチェック
         * @param minValue 下限値
         * @param maxValue 上限値
         * @param comparedVersion チェック対象
         * @return true：バージョンレンジ内　false：バージョンレンジ外
         */
        fun isVersionInRange(
            minValue: String,
            maxValue: String,
            comparedVersion: String
        ): Boolean {
            // Versions are compared part by part as integers, so "1.10" is greater than "1.9"; any
            // part that is not a number makes the result false.
            val currentMinVerArray = minValue.split(".")
            val currentMaxVerArray = maxValue.split(".")
            val clientVerArray = comparedVersion.split(".")

            // 下限値との比較
            var i = 0
            // Lower bound: equal parts move on to the next part, a larger client part proves the
            // lower bound holds, and a smaller one rejects. For example, min "1.2" against "1.3"
            // passes at the second part.
            for (currentArray in currentMinVerArray) {
                // Comparison stops at the shorter version, so a client version that is a prefix of
                // the bound, such as "1" against min "1.2", passes this check.
                if (i >= clientVerArray.size) {
                    break
                }
                val clientTempVer = clientVerArray[i].toIntOrNull() ?: return false
                val currentVersion = currentArray.toIntOrNull() ?: return false
                if (currentVersion > clientTempVer) {
                    // 下限値より小さい場合は範囲外
                    return false
                } else if (currentVersion < clientTempVer) {
                    // 下限値より大きい場合
                    break
                }
                i++
            }

            // 上限値との比較
            i = 0
            // Upper bound: mirrors the loop above; for example, max "1.5" with "1.3" returns true
            // at the second part, while "1.6" returns false.
            for (currentArray in currentMaxVerArray) {
                if (i >= clientVerArray.size) {
                    break
                }
                val clientTempVer = clientVerArray[i].toIntOrNull() ?: return false
                val currentVersion = currentArray.toIntOrNull() ?: return false
                if (currentVersion < clientTempVer) {
                    return false
                } else if (currentVersion > clientTempVer) {
                    return true
                }
                i++
            }

            // Reached when every compared part equals the upper bound, or the client version ran
            // out of parts, so equal versions count as inside the range.
            return true
        }

        /**
         * 起動時に指定のIFを実行済みか判定する
         *
         * @param ifName 判定対象のIF
         * @return 実行済み：true 未実行：false
         */
        fun isExecutedOnLaunch(ifName: String): Boolean {
            val isExecuted: Boolean

            // Only actions listed in the launch-action config are tracked; for any other name the
            // result is false whatever LoginControlStore holds.
            if (listOf(
                    *RemoteConfig.getString(
                        "EXECUTE_BY_LAUNCH_ACTION_LIST"
                    ).split(",").toTypedArray()
                ).contains(ifName)
            ) {
                // 起動時に実行するIFに含まれる
                // 起動時に実行したIF情報を取得する
                val executedIfArray = LoginControlStore
                    .getList("executedActionByLaunch")
                    ?: mutableListOf()

                // A missing record of actions executed on launch is treated as an empty list, so
                // the action counts as not executed yet.
                isExecuted = executedIfArray.contains(ifName)
            } else {
                // 起動時に実行するIFに含まれない
                isExecuted = false
            }

            return isExecuted
        }

        /**
         * 指定のIFのデータを削除するか判定する
         *
         * @param ifName 判定対象のIF
         * @return IFのデータを削除する場合：true、削除しない場合：false
         */
        fun shouldClearOnLaunch(ifName: String): Boolean {
            // True only when the action is in the clear-on-launch list and does not appear yet in
            // the record of actions executed on launch; a missing record counts as empty.
            return if (!listOf(
                    *RemoteConfig.getString(
                        "CLEAR_DATA_BY_LAUNCH_ACTION_LIST"
                    ).split(",").toTypedArray()
                ).contains(ifName)
            ) {
                false
            } else !(LoginControlStore.getList(
                "executedActionByLaunch"
            ) ?: mutableListOf()).contains(ifName)
        }

        fun isMyAuApplicationCall(scheme: String): Boolean {
            // Needs the app-call scheme prefix plus at least one non-blank url_o, url_c or url
            // parameter; a prefix with no usable target is rejected.
            if (scheme.startsWith("myauaplcall://")) {
                val urlMap = AppVersionUtils.parseParams(scheme, false)
                val urlO: String? = urlMap["url_o"]
                val urlC: String? = urlMap["url_c"]
                val url: String? = urlMap["url"]

                return ((null != urlO && urlO.isNotBlank())
                        || (null != urlC && urlC.isNotBlank())
                        || (null != url && url.isNotBlank()))
            }

            return false
        }

        fun applyDefaultAppVersion() {
            val dataMap =
                DataProvider.getDataMap()["optional_app_version"] as? java.util.HashMap<String, Any> ?: java.util.HashMap<String, Any>()
            val defVer = dataMap["csapldefault"] ?: ""

            // アプリバージョンが空の場合、何もしない
            // アプリバージョンが設定されている場合、設定
            if (defVer is String && defVer.isNotEmpty()) {
                DataProvider.applyVersion(defVer)
            }
        }

        fun isLoggedIn(context: Context): Boolean {
            // The answer comes only from the application's enabled flag, which setAppFlagOn and
            // setAppFlagOff set.
            return MyAuApplication.getInstance().isEnabled()
        }

        /**
         * wwwのバージョンアップ毎に叩くActionかどうか
         *
         * @param ifName IF名
         * @return true / false
         */
        fun isExecutableByWwwVersionUp(ifName: String): Boolean {
            // wwwのバージョンアップ毎に叩くActionか
            val executeList =
                listOf(*RemoteConfig.getString("EXECUTE_BY_WWW_VER_UP_IF_LIST").split(",")
                    .toTypedArray())
            // True only when the action is listed, has run before, and its recorded version is not
            // lower than the local www version; for example, recorded "2.0" against local "1.9"
            // gives true.
            if (!executeList.contains(ifName)) {
                AppLog.log("wwwのバージョンアップ毎に叩くActionでない")
                return false
            }

            // 一度もリクエストを実施していないかチェック
            val executedIfInfoByVerUp = AppPrefs.getExecutedIfInfoByVerUp()
            val executedVer = executedIfInfoByVerUp[ifName]
            // An action that never ran here returns false.
            if (null == executedVer) {
                AppLog.log("一度もリクエストを実施していない")
                return false
            } else {
                // 実行済みバージョンがローカルのwwwバージョン以上か
                val configVer = executedVer
                AppLog.log("実行済みバージョン=" + configVer + " ローカルのwwwバージョン=" + DataProvider.getVersion("www"))
                // Each dot-separated part is compared as a number, so "1.10" sorts after "1.9".
                return VersionInfo(configVer) >= VersionInfo(DataProvider.getVersion("www"))
            }
        }

        /**
         * 保存済みの並び順に合わせて電話番号リストを並び替える
         *
         * @param telNumList 並び替え対象リスト
         * @return List[String]
         */
        fun sortTelNumList(telNumList: ArrayList<String>): ArrayList<String> {
            // The saved order comes from the "telNumList" array in TelNumStore's JSON; if it is
            // missing, unreadable or empty, the input list is returned unchanged as the same
            // instance.
            val realJson = TelNumStore.getJson()
            val realData = JsonUtil.parseMap(realJson)
            val realList = realData?.get("telNumList") as? ArrayList<String> ?: ArrayList()
            if (realList.isEmpty()) {
                return telNumList
            }

            // The sort is stable, so numbers not in the saved order keep their input order after
            // all saved ones; the result is a new list.
            return ArrayList(telNumList.sortedWith(TelNumComparator(realList, telNumList)))
        }

        /**
         * フラグを"1"/"0"として保存する
         *
         * @param flag true/ false
         */
        fun setStoredFlag(flag: Boolean) {
            // The flag is stored as the string "1" or "0" rather than as a boolean.
            val value = if (flag) "1" else "0"
            CacheKeyBuilder.saveValue(value)
        }

        fun setAppFlagOff() {
            // Clearing this flag makes isLoggedIn return false.
            MyAuApplication.getInstance().setEnabled(false)
        }

        fun setAppFlagOn() {
            MyAuApplication.getInstance().setEnabled(true)
        }

        fun showWebViewActivationDialog(activity: androidx.appcompat.app.AppCompatActivity) {
            // The dialog cannot be cancelled, so it can only be left through one of its two
            // buttons: one finishes the activity, the other opens the store page and then finishes
            // it.
            DialogBridge.showAlert(
                activity,
                MessageProvider.getMessage(
                    "WebViewActivationDialog.Message.Message1",
                    AppResources.getString(R.string.webViewactivationdialog_message_message1)
                ),
                MessageProvider.getMessage(
                    "WebViewActivationDialog.Message.Message2",
                    AppResources.getString(com.lanretix.cs.app001.R.string.webViewactivationdialog_message_message2)
                ),
                MessageProvider.getMessage(
                    "Common.Message.Message5",
                    AppResources.getString(R.string.common_message_message5)
                ),
                FinishClickListener(activity),
                MessageProvider.getMessage(
                    "WebViewActivationDialog.Message.Message4",
                    AppResources.getString(R.string.webViewactivationdialog_message_message4)
                ),
                OpenWebViewStoreClickListener(activity),
                cancelable = false
            )
        }

        fun showSubUserErrorDialog(activity: androidx.appcompat.app.AppCompatActivity, onPreFinish: () -> Unit) {
            // Not cancelable, and its single button runs onPreFinish before finishing the
            // activity.
            DialogBridge.showAlert(
                activity,
                MessageProvider.getMessage(
                    "SubUserErrorDialog.Message.Message1",
                    AppResources.getString(R.string.subuserErrordialog_message_message1)
                ),
                MessageProvider.getMessage(
                    "SubUserErrorDialog.Message.Message2",
                    AppResources.getString(R.string.subuserErrordialog_message_message2)
                ),
                MessageProvider.getMessage(
                    "Common.Message.Message5",
                    AppResources.getString(R.string.common_message_message5)
                ),
                AppStateHelper.SubUserPreFinishClickListener(onPreFinish, activity),
                cancelable = false
            )
        }

        fun showCapacityErrorDialog(activity: androidx.appcompat.app.AppCompatActivity, onPreFinish: () -> Unit) {
            // Same flow as the sub-user dialog: a single button runs onPreFinish, then finishes
            // the activity.
            DialogBridge.showAlert(
                activity,
                MessageProvider.getMessage(
                    "CapacityErrorDialog.Message.Message1",
                    AppResources.getString(R.string.capacityerrordialog_message_message1)
                ),
                MessageProvider.getMessage(
                    "CapacityErrorDialog.Message.Message2",
                    AppResources.getString(R.string.capacityerrordialog_message_message2)
                ),
                MessageProvider.getMessage(
                    "Common.Message.Message5",
                    AppResources.getString(R.string.common_message_message5)
                ),
                AppStateHelper.PreFinishClickListener(onPreFinish, activity),
                cancelable = false
            )
        }
    }

    /**
     * 保存済みリスト内の位置で電話番号を比較する（リストにない番号は末尾）
     *
     * list 保存済みの電話番号リスト
     * telNumList 並び替え対象の電話番号リスト
     */
    private class TelNumComparator(val list: ArrayList<String>, val telNumList: ArrayList<String>) :
        Comparator<Any?> {
        /**
         * Orders numbers by their index in the saved list, for example saved ["0902","0801"] sorts
         * input ["080-1","070-3","090-2"] into "090-2" (0), "080-1" (1), "070-3" (2, past the
         * end).
         */
        override fun compare(a: Any?, b: Any?): Int {
            // Hyphens are removed before the lookup, so "080-2" matches a stored "0802". Unknown
            // numbers get index list.size, which is past every stored position.
            val aValue = (a as String).replace("-", "")
            val aIndex = if (list.indexOf(aValue) < 0) {
                list.size
            } else {
                list.indexOf(aValue)
            }
            val bValue = (b as String).replace("-", "")
            val bIndex = if (list.indexOf(bValue) < 0) {
                list.size
            } else {
                list.indexOf(bValue)
            }
            return compareValues(aIndex, bIndex)
        }
    }

    /**
     * 容量エラーダイアログのボタン押下時
     */
    internal class PreFinishClickListener(
        val onPreFinish: () -> Unit,
        val activity: androidx.appcompat.app.AppCompatActivity
    ) : AlertDialogClickListener() {
        /**
         * The callback runs before finish, so it still sees a live activity.
         */
        override fun onClick(di: DialogInterface) {
            onPreFinish.invoke()
            activity.finish()
        }
    }

    /**
     * サブユーザーエラーダイアログのボタン押下時
     */
    internal class SubUserPreFinishClickListener(
        val onPreFinish: () -> Unit,
        val activity: androidx.appcompat.app.AppCompatActivity
    ) : AlertDialogClickListener() {
        /**
         * Same order as PreFinishClickListener: the callback runs first, then the activity is
         * finished.
         */
        override fun onClick(di: DialogInterface) {
            onPreFinish.invoke()
            activity.finish()
        }
    }

    internal class FinishClickListener(val activity: androidx.appcompat.app.AppCompatActivity) : AlertDialogClickListener() {
        override fun onClick(di: DialogInterface) {
            // Closing the activity is the only way out of the non-cancelable WebView dialog, apart
            // from the store button.
            activity.finish()
        }
    }

    /**
     * ウェブビューストアリスナー
     */
    internal class OpenWebViewStoreClickListener(val activity: androidx.appcompat.app.AppCompatActivity) : AlertDialogClickListener() {
        override fun onClick(di: DialogInterface) {
            // Android 9 (P) and earlier open one package's Google Play page and later versions
            // another, as the literals show.
            val url = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // ChromeのパッケージID「com.android.chrome」でGoogle Playを開く
                "https://play.google.com/store/apps/details?id=com.android.chrome"
            } else {
                // WebViewのパッケージID「com.google.android.webview」でGoogle Playを開く
                "https://play.google.com/store/apps/details?id=com.google.android.webview"
            }
            // The activity is finished right after the browser is launched, so the user comes back
            // to a closed screen rather than the blocking dialog.
            ExternalBrowserLauncher.openExternalBrowser(activity, url)
            activity.finish()
        }
    }

}
