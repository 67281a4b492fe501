/*
 * Wraps the KLoP engine calls used at startup and for consent and token handling, logging each
 * step to AppLog and LogWriter and, for engine calls, writing a JSON summary to DevSettingsStore.
 * startKlop notifies the engine of launch and, when checkLaunchConditions allows, returns a
 * registered KLoPAppVersionUpReceiver. checkUpdateAndShow runs a dialog chain that opens an update
 * page or an app-settings screen. AppPrefs is the shared state: klopAgreeFlag gates the dialog and
 * the agreement notice, and showKlopUpdateDialogCount paces the dialog, with notifyUserAgreement
 * resetting it. An engine result of 0 counts as success.
 */
package app.auth2

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import app.action.ActionReceiver
import app.bridge.ExternalBrowserLauncher
import app.prefs.AppPrefs
import app.config.RemoteConfig
import app.sela.status.AgreementState
import app.theme.SwitchState
import app.web.AppLog
import app.web.AppResources
import app.web.DateUtils
import app.web.JsonUtil
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.android.klop.KLoPUtil
import com.lanretix.android.klop2.KLoP2Manager
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol
import com.lanretix.auuqcommon.devfunction.DevSettingsStore
import com.lanretix.auuqcommon.models.KLoPAppVersionUpReceiver

/**
 * Declared abstract with only a companion object, so every member is called as KlopLauncher.x
 * without an instance.
 */
abstract class KlopLauncher {

    companion object LauncherCompanion {

        /**
         * KLoP Engineを初期化する。
         */
        fun initialize(application: Application) {
            // The init time is recorded before KLoP2Manager.init, so the timestamp is written even
            // if init throws.
            DevSettingsStore.recordInitTime(DateUtils.formatNow())
            KLoP2Manager.init(application, false, null)
            AppLog.print("KLoP: 初期化 完了 ver.${getVersion()}")
            LogWriter.write("KLoP: 初期化 完了 ver.${getVersion()}")
        }

        /**
         * KLoP Engineアプリの更新要否判定
         * @param context コンテキスト
         * @return true：更新が必要、false：更新不要
         */
        private fun isAppUpdateRequired(context: Context): Boolean = KLoPUtil.isKlopAppUpdate(context)

        /**
         * KLoP Engineアプリ最新化ダイアログのon/off判定
         * @param context コンテキスト
         * @return true：ダイアログ表示対象、false：通常起動
         */
        private fun checkLaunchConditions(context: Context): Boolean {
            // Checks run in order: a DISAGREED flag or no pending update returns false before the
            // counter is touched, so only calls that reach the counter advance it.
            val appPrefs = AppPrefs

            // KLoP許諾フラグが拒否済みの場合、ダイアログ表示せず通常起動
            if (appPrefs.klopAgreeFlag == AgreementState.DISAGREED) {
                AppLog.print("KLoP許諾フラグが拒否済みのため通常起動")
                LogWriter.write("KLoP許諾フラグが拒否済みのため通常起動")
                return false
            }

            // KLoP Engineアプリが最新でないか確認
            if (isAppUpdateRequired(context) != true) {
                AppLog.print("KLoPアプリの更新が不要のため通常起動")
                LogWriter.write("KLoPアプリの更新が不要のため通常起動")
                return false
            }

            // 起動回数が30回ごとか確認
            val count = appPrefs.showKlopUpdateDialogCount % 30
            // Storing count + 1 keeps the stored value within 1..30 after the first write. Stored
            // 0 gives count 0, stores 1 and shows the dialog; stored 29 gives 29, stores 30 and
            // skips; stored 30 wraps to 0 and shows again. So the dialog comes on the 1st, 31st
            // and 61st qualifying launch.
            appPrefs.showKlopUpdateDialogCount = count + 1
            if (count != 0) {
                AppLog.print("アプリの起動回数が30回未満のため通常起動 (count=$count)")
                LogWriter.write("アプリの起動回数が30回未満のため通常起動 (count=$count)")
                return false
            }
            AppLog.print("初回またはアプリの起動回数が30回のためKLoPアプリ最新化ダイアログ表示")
            LogWriter.write("初回またはアプリの起動回数が30回のためKLoPアプリ最新化ダイアログ表示")
            return true
        }

        /**
         * KLoPのバージョンを取得する。
         * @return KLoPバージョン
         */
        fun getVersion(): String {
            // Returns a fixed literal rather than a value read from the engine; initialize puts it
            // in its log lines.
            return "01.80.02.40"
        }

        /**
         * KLoP Engineアプリの最新化ダイアログを表示する。
         * @param activity ダイアログを表示するActivity
         * @param alertLogic ダイアログ表示処理
         * @param onUpdateCompleted ダイアログ処理完了後に呼び出すコールバック
         */
        fun checkUpdateAndShow(
            activity: AppCompatActivity,
            alertLogic: AlertLogicProtocol,
            onUpdateCompleted: () -> Unit,
        ) {
            // onUpdateCompleted is called here when no update is needed, and later only by the two
            // decline handlers; when the update page or settings screen opens, nothing in this
            // object calls it.
            if (isAppUpdateRequired(activity) == true) {
                AppLog.print("KLoPアプリが未更新のためKLoPアプリ最新化ダイアログ表示")
                LogWriter.write("KLoPアプリが未更新のためKLoPアプリ最新化ダイアログ表示")
                showKlopUpdateDialog(activity, alertLogic, onUpdateCompleted)
            } else {
                AppLog.print("KLoPアプリが更新されたため通常起動")
                LogWriter.write("KLoPアプリが更新されたため通常起動")
                onUpdateCompleted()
            }
        }

        /**
         * KLoPアプリ最新化ダイアログを表示する。
         * @param activity ダイアログを表示するActivity
         * @param alertLogic ダイアログ表示処理
         * @param onUpdateCompleted ダイアログ処理完了後に呼び出すコールバック
         */
        private fun showKlopUpdateDialog(
            activity: AppCompatActivity,
            alertLogic: AlertLogicProtocol,
            onUpdateCompleted: () -> Unit,
        ) {
            // Both buttons forward the same activity, alertLogic and callback, so every later step
            // in the chain can show another dialog or finish with the callback.
            alertLogic.createAlertDialog(
                activity = activity,
                title = AppResources.getString2(R.string.common_klop_dialog_title),
                message = AppResources.getString2(R.string.common_klop_dialog_msg),
                positiveLabel = AppResources.getString2(R.string.common_klop_dialog_yes),
                positiveListener = {
                    openKlopUpdatePage(activity, alertLogic, onUpdateCompleted)
                },
                negativeLabel = AppResources.getString2(R.string.common_klop_dialog_no),
                negativeListener = {
                    onKlopUpdateDeclined(onUpdateCompleted)
                },
            )
        }

        private fun openKlopUpdatePage(
            activity: AppCompatActivity,
            alertLogic: AlertLogicProtocol,
            onUpdateCompleted: () -> Unit,
        ) {
            // The URL comes from RemoteConfig under the key URL_KLOP_APP_UPDATE; a false result
            // from the launcher falls through to the market settings dialog.
            val uri = Uri.parse(RemoteConfig.getUrl("URL_KLOP_APP_UPDATE"))
            val success = ExternalBrowserLauncher.openExternalUri(activity, uri)

            if (success) {
                AppLog.print("KLoP アプリの更新ページ表示成功")
                LogWriter.write("KLoP アプリの更新ページ表示成功")
            } else {
                AppLog.print("KLoP アプリの更新ページが開けないため au Market 有効化ダイアログを表示")
                LogWriter.write("KLoP アプリの更新ページが開けないため au Market 有効化ダイアログを表示")
                showMarketSettingsDialog(activity, alertLogic, onUpdateCompleted)
            }
        }

        private fun onKlopUpdateDeclined(onUpdateCompleted: () -> Unit) {
            AppLog.print("KLoP アプリの更新が拒否されたため通常起動")
            LogWriter.write("KLoP アプリの更新が拒否されたため通常起動")
            onUpdateCompleted()
        }

        private fun showMarketSettingsDialog(
            activity: AppCompatActivity,
            alertLogic: AlertLogicProtocol,
            onUpdateCompleted: () -> Unit,
        ) {
            alertLogic.createAlertDialog(
                activity = activity,
                title = AppResources.getString2(R.string.common_au_market_dialog_title),
                message = AppResources.getString2(R.string.common_au_market_dialog_msg),
                positiveLabel = AppResources.getString2(R.string.common_au_market_dialog_show_setting),
                positiveListener = {
                    onMarketSettingsApproved(activity, alertLogic, onUpdateCompleted)
                },
                negativeLabel = AppResources.getString2(R.string.common_au_market_dialog_cancel),
                negativeListener = {
                    onMarketSettingsDeclined(onUpdateCompleted)
                },
            )
        }

        private fun onMarketSettingsApproved(
            activity: AppCompatActivity,
            alertLogic: AlertLogicProtocol,
            onUpdateCompleted: () -> Unit,
        ) {
            // Opens the system app-details settings screen for the package named in the URI, where
            // the user can change that app's settings.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.lanretix.market")
            )

            if (ExternalBrowserLauncher.startIntentSafely(activity, intent)) {
                AppLog.print("au Market アプリの設定画面表示成功")
                LogWriter.write("au Market アプリの設定画面表示成功")
            } else {
                AppLog.print("au Market アプリの設定画面の設定変更が開けないため KLoPアプリ最新化ダイアログを再表示")
                LogWriter.write("au Market アプリの設定画面の設定変更が開けないため KLoPアプリ最新化ダイアログを再表示")
                // Re-showing the update dialog means the two dialogs can alternate until a launch
                // succeeds or the user taps a negative button.
                showKlopUpdateDialog(activity, alertLogic, onUpdateCompleted)
            }
        }

        private fun onMarketSettingsDeclined(onUpdateCompleted: () -> Unit) {
            AppLog.print("au Market の設定変更が拒否されたため通常起動")
            LogWriter.write("au Market の設定変更が拒否されたため通常起動")
            onUpdateCompleted()
        }

        /**
         * KLoP Engineアプリを起動する。
         * @param context 呼出元のcontext
         * @param receiver 呼出元のプロセス情報
         * @return 成功時：起動処理インスタンス、失敗時：null
         */
        fun startKlop(context: Context, receiver: ActionReceiver?): KLoPAppVersionUpReceiver? {
            // A non-null receiver short-circuits everything: there is no launch notice and no
            // counter change, and null is returned.
            if (receiver != null) {
                AppLog.print("プロセスあり起動のため通常起動")
                LogWriter.write("プロセスあり起動のため通常起動")
                return null // プロセスあり起動の時は処理しない
            }

            // KLoP Engineへのアプリケーション起動通知
            noticeAppLaunch()

            // The launch-completed flag is set only on this path, before the receiver is created.
            if (checkLaunchConditions(context) == true) {
                // 起動完了フラグをONに
                RemoteConfig.setLaunchCompleted(true)

                // apply registers the receiver before returning it, so the caller gets an
                // already-registered instance.
                return KLoPAppVersionUpReceiver(context).apply {
                    registerReceiver()
                }
            } else {
                return null
            }
        }

        /**
         * KLoP Engineにアプリケーションの起動を通知する。
         */
        fun noticeAppLaunch() {
            // The map starts with updateTime and gets result added, then is serialized to JSON for
            // DevSettingsStore whether the call succeeded or not.
            val map = mutableMapOf("updateTime" to DateUtils.formatNow())
            val result = KLoP2Manager.noticeApplicationLaunched()
            if (result == 0) {
                AppLog.print("KLoP: アプリケーション起動通知 成功")
                LogWriter.write("KLoP: アプリケーション起動通知 成功")
                map["result"] = "成功"
            } else {
                AppLog.print("KLoP: アプリケーション起動通知 失敗 result=${result}")
                LogWriter.write("KLoP: アプリケーション起動通知 失敗 result=${result}")
                map["result"] = "失敗 result=${result}"
            }
            DevSettingsStore.recordAppLaunch(JsonUtil.toJsonString(map))
        }

        /**
         * ユーザ許諾有無を判定する。
         * @return true: 許諾済み（AGREED）, false: 未許諾もしくはキャンセル（DISAGREED）
         */
        fun isUserAgreed(): Boolean {
            val accessor = AppPrefs
            // Compares the .value of each state rather than the enum constants, so any flag whose
            // value equals AGREED's counts as agreed.
            return accessor.klopAgreeFlag.value == AgreementState.AGREED.value
        }

        /**
         * KLoP EngineにauIDトークンを設定して通知する。
         */
        fun setAuIdToken(token: String?) {
            AppLog.print("KLoP: setIdToken")
            val map = mutableMapOf("updateTime" to DateUtils.formatNow())
            // A null token is recorded in DevSettingsStore as a failure and returns without
            // calling KLoP2Manager.
            if (token == null) {
                AppLog.print("KLoP: auIDトークン設定・更新 tokenが空")
                LogWriter.write("KLoP: auIDトークン設定・更新 tokenが空")
                map["result"] = "tokenが空 失敗"
                DevSettingsStore.recordAuIdToken(
                    JsonUtil.toJsonString(
                        map
                    )
                )
                return
            }

            // Any non-zero engine result is logged and recorded as a failure together with its
            // code; no retry is made.
            val result = KLoP2Manager.setAuIdToken(token)
            if (result == 0) {
                AppLog.print("KLoP: auIDトークン設定・更新 成功")
                LogWriter.write("KLoP: auIDトークン設定・更新 成功")
                map["result"] = "成功"
            } else {
                AppLog.print("KLoP: auIDトークン設定・更新 失敗 result=$result")
                LogWriter.write("KLoP: auIDトークン設定・更新 失敗 result=$result")
                map["result"] = "失敗 result=$result"
            }
            DevSettingsStore.recordAuIdToken(JsonUtil.toJsonString(map))
        }

        /**
         * KLoP EngineのauIDトークンを破棄する。
         */
        private fun clearAuIdToken() {
            // Private; in this object it is reached only through deleteAuthentication.
            val map = mutableMapOf("updateTime" to DateUtils.formatNow())
            val result = KLoP2Manager.clearAuIdToken()
            if (result == 0) {
                AppLog.print("KLoP: auIDトークン破棄 成功")
                LogWriter.write("KLoP: auIDトークン破棄 成功")
                map["result"] = "成功"
            } else {
                AppLog.print("KLoP: auIDトークン破棄 失敗 result=${result}")
                LogWriter.write("KLoP: auIDトークン破棄 失敗 result=${result}")
                map["result"] = "失敗 result=${result}"
            }
            DevSettingsStore.recordAuIdTokenClear(
                JsonUtil.toJsonString(
                    map
                )
            )
        }

        /**
         * クライアントから認証トークン削除
         */
        fun deleteAuthentication() {
            // The token is cleared before agreement is withdrawn; neither step writes
            // AppPrefs.klopAgreeFlag, so the stored flag is left as it was.
            clearAuIdToken()
            setUserAgreement(false)
            AppLog.print("KLoP認証削除")
            LogWriter.write("KLoP認証削除")
        }

        /**
         * 許諾状態が未設定または許諾済みの場合、KLoP Engineにユーザ許諾を通知し、
         * 最新化ダイアログ表示判定用の起動回数を初期化する。
         */
        fun notifyUserAgreement() {
            val appPrefs = AppPrefs
            // Proceeds only when the flag is NONE or counts as agreed by isUserAgreed; any other
            // stored state, such as DISAGREED, returns without notifying.
            if (appPrefs.klopAgreeFlag != AgreementState.NONE && !isUserAgreed()) {
                return
            }
            AppLog.print("KLoP認証処理 ユーザ許諾通知")
            LogWriter.write("KLoP認証処理 ユーザ許諾通知")
            setUserAgreement(true)
            AppLog.print("KLoPアプリ最新化ダイアログ表示判定用のアプリ起動回数初期化")
            LogWriter.write("KLoPアプリ最新化ダイアログ表示判定用のアプリ起動回数初期化")
            // Resetting to 0 makes the next qualifying checkLaunchConditions call compute count 0
            // and show the update dialog.
            appPrefs.showKlopUpdateDialogCount = 0
        }

        /**
         * KLoP Engineにユーザ許諾を通知する。
         * @param isAgreed true: 許諾への同意、false: 許諾のキャンセル
         */
        fun setUserAgreement(isAgreed: Boolean) {
            val map = mutableMapOf("updateTime" to DateUtils.formatNow())
            // The engine result only changes the recorded text; the Firebase property below is set
            // from isAgreed either way.
            val result = KLoP2Manager.setUserAgreement(isAgreed)

            if (result == 0) {
                AppLog.print("KLoP: ユーザ許諾通知（${isAgreed}） 成功")
                LogWriter.write("KLoP: ユーザ許諾通知（${isAgreed}） 成功")
                map["result"] = "ユーザ許諾通知=${isAgreed} 成功"
            } else {
                AppLog.print("KLoP: ユーザ許諾通知（${isAgreed}） 失敗 result=${result}")
                LogWriter.write("KLoP: ユーザ許諾通知（${isAgreed}） 失敗 result=${result}")
                map["result"] = "ユーザ許諾通知=${isAgreed} 失敗 result=${result}"
            }
            DevSettingsStore.recordUserAgreement(
                JsonUtil.toJsonString(
                    map
                )
            )

            // ユーザ許諾状態をログに出力する。
            val isAgreedString: String =
                if (isAgreed) SwitchState.ON.value() else SwitchState.OFF.value()
            // Reports the requested state through firebaseWrapper as the user property
            // klop_user_agreement_status, using the SwitchState ON or OFF value.
            AccessTotalUtil.firebaseWrapper.setUserProperty(mapOf("klop_user_agreement_status" to isAgreedString))
        }
    }
}
