/*
 * Wraps KLoP2Manager calls for init, launch notice, user agreement, and auID token set and clear.
 * Each call is logged, and a JSON record of update time and result is saved through
 * DevDataProvider, where a return of 0 counts as success. On a fresh launch,
 * checkKlopUpdateWithRegisterReceiver sends the launch notice and asks needKlopUpdate whether to
 * show an update dialog. needKlopUpdate weighs the stored agreement flag, KLoPUtil's update check
 * and a launch counter. The dialog functions only build alerts through the supplied
 * AlertLogicProtocol and pass callbacks on to listener objects.
 */
package com.lanretix.auuqcommon.apputil

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.lanretix.android.klop.KLoPUtil
import com.lanretix.android.klop2.KLoP2Manager
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.apputil.protocol.AlertLogicProtocol
import com.lanretix.auuqcommon.const_.PPMConst.MyauAgreementFlg
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.flux.base.StoreDelegate
import com.lanretix.auuqcommon.models.KLoPAppVersionUpReceiver
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import java.util.HashMap

abstract class KlopUtil {

    companion object {
        // 代表バージョン
        fun getVersion(): String { return "01.64.02.00" }
        private const val AU_MARKET_SETTING_URI = "package:com.lanretix.market"

        /**
         * The init time is saved before KLoP2Manager.init, so the record exists even if init
         * throws.
         */
        fun init(application: Application) {
            // 初期化日時を保存
            DevDataProvider.saveKlop2InitTime(DateUtil.createUpdateTimeWithSeconds())
            KLoP2Manager.init(application, false, null)
            // The logged version is a literal copy of the string that getVersion returns.
            log("KLoP: 初期化 完了 ver.01.64.02.00")
        }

        /**
         * Every result-recording method follows this shape: timestamp, then the manager call, then
         * success or failure text that includes any nonzero code. All of it is saved as one JSON
         * string.
         */
        fun noticeApplicationLaunched() {
            val data = HashMap<String, String>()
            data["updateTime"] = DateUtil.createUpdateTimeWithSeconds()
            val result = KLoP2Manager.noticeApplicationLaunched()
            if (result == 0) {
                log("KLoP: アプリケーション起動通知 成功")
                data["result"] = "成功"
            } else {
                log("KLoP: アプリケーション起動通知 失敗 result=$result")
                data["result"] = "失敗 result=$result"
            }
            // アプリケーション起動通知結果を保存
            DevDataProvider.saveKlop2NoticeApplicationLaunchedData(JSONUtil.toString(data))
        }

        fun setUserAgreement(isAgree: Boolean) {
            val data = HashMap<String, String>()
            data["updateTime"] = DateUtil.createUpdateTimeWithSeconds()
            val result = KLoP2Manager.setUserAgreement(isAgree)
            if (result == 0) {
                log("KLoP: ユーザ許諾通知（$isAgree） 成功")
                data["result"] = "ユーザ許諾通知=$isAgree 成功"
            } else {
                log("KLoP: ユーザ許諾通知（$isAgree） 失敗 result=$result")
                data["result"] = "ユーザ許諾通知=$isAgree 失敗 result=$result"
            }
            // ユーザ許諾通知結果を保存
            DevDataProvider.saveKlop2SetUserAgreementData(JSONUtil.toString(data))
        }

        fun setAuIdToken(idToken: String?) {
            log("KLoP: setIdToken")
            val data = HashMap<String, String>()
            data["updateTime"] = DateUtil.createUpdateTimeWithSeconds()
            // A null token is recorded as a failure and returns before KLoP2Manager is called. An
            // empty string is not checked here and is passed on.
            idToken ?: run {
                log("KLoP: auIDトークン設定・更新 tokenが空")
                data["result"] = "tokenが空 失敗"
                // auIDトークン設定・更新結果を保存
                DevDataProvider.saveKlop2SetAuIdTokenData(JSONUtil.toString(data))
                return
            }
            val result = KLoP2Manager.setAuIdToken(idToken)
            if (result == 0) {
                log("KLoP: auIDトークン設定・更新 成功")
                data["result"] = "成功"
            } else {
                log("KLoP: auIDトークン設定・更新 失敗 result=$result")
                data["result"] = "失敗 result=$result"
            }
            // auIDトークン設定・更新結果を保存
            DevDataProvider.saveKlop2SetAuIdTokenData(JSONUtil.toString(data))
        }

        private fun clearAuIdToken() {
            val data = HashMap<String, String>()
            data["updateTime"] = DateUtil.createUpdateTimeWithSeconds()
            val result = KLoP2Manager.clearAuIdToken()
            if (result == 0) {
                log("KLoP: auIDトークン破棄 成功")
                data["result"] = "成功"
            } else {
                log("KLoP: auIDトークン破棄 失敗 result=$result")
                data["result"] = "失敗 result=$result"
            }
            // auIDトークン破棄結果を保存
            DevDataProvider.saveKlop2ClearAuIdTokenData(JSONUtil.toString(data))
        }

        /**
         * Clears the token and then sets agreement to false. Each call records its own result, and
         * a failure in the first does not stop the second.
         */
        fun deleteKlopAppPermssion() {
            KlopUtil.clearAuIdToken()
            KlopUtil.setUserAgreement(false)
            log("KLoP認証削除")
        }

        /**
         * Compares raw values, so any flag that carries AGREED's raw value counts as agreed.
         */
        fun isKlopAgreed() : Boolean {
            return (CommonDataProvider.getKlopFlg().rawValue == MyauAgreementFlg.AGREED.rawValue)
        }

        /**
         * Sends agreement true when the flag is NONE or AGREED, never when it is DISAGREED.
         * Resetting the counter to 0 means the next launch that needs an update shows the dialog,
         * because needKlopUpdate shows it when the stored count modulo 30 is 0.
         */
        fun setKlopUserAgreementIfAgreed() {
            // KLoPフラグが未同意または "同意済み" の場合は ユーザ許諾通知
            if ((CommonDataProvider.getKlopFlg() == MyauAgreementFlg.NONE) || isKlopAgreed()) {
                // KLoP ユーザ許諾通知
                log("KLoP認証処理 ユーザ許諾通知")
                setUserAgreement(true)
                // KLoPアプリ最新化ダイアログ表示判定用の起動回数保存
                log("KLoPアプリ最新化ダイアログ表示判定用のアプリ起動回数初期化")
                CommonDataProvider.saveShowKlopUpdateDialogCount(0)
            }
        }

        private fun isKlopAppUpdate(context: Context): Boolean {
            return KLoPUtil.isKlopAppUpdate(context)
        }

        /**
         * Returns true only when the flag is not DISAGREED, an update is reported, and the launch
         * counter lands on a multiple of 30.
         */
        private fun needKlopUpdate(context: Context) : Boolean {
            // KLoPフラグが拒否済みであれば　 アラートダイアログは出さない
            if (CommonDataProvider.getKlopFlg() == MyauAgreementFlg.DISAGREED) {
                log("KLoP許諾フラグが拒否済みのため通常起動")
                return false
            }

            // KLoPアプリ未更新でなければ　　　アラートダイアログは出さない
            if (!isKlopAppUpdate(context)) {
                log("KLoPアプリの更新が不要のため通常起動")
                return false
            }

            // 保存された起動回数が30回未満であれば アラートダイアログは出さない
            val count = (CommonDataProvider.getShowKlopUpdateDialogCount() % 30)
            // 起動回数を保存
            CommonDataProvider.saveShowKlopUpdateDialogCount(count + 1)
            // count++,count == 30の場合、1 or 0
            if (count != 0) {
                log("アプリの起動回数が30回未満のため通常起動 (count=$count)")
                return false
            }

            // A stored count of 0 gives count 0, saves 1 and reaches here. Stored counts 1 to 29
            // save 2 to 30 and return false, and a stored 30 gives 30 % 30 = 0 and shows again.
            // The dialog therefore appears on the first eligible launch and every 30th one after,
            // and the counter only advances on launches that pass both earlier checks.
            log("初回またはアプリの起動回数が30回のためKLoPアプリ最新化ダイアログ表示")

            return true
        }

        /**
         * A non-null StoreDelegate means the process was already running, so nothing is sent or
         * checked. Otherwise the launch notice always goes out. The receiver is registered before
         * it is returned, and null is returned when no dialog is due.
         */
        fun checkKlopUpdateWithRegisterReceiver(context: Context, instance: StoreDelegate?) : KLoPAppVersionUpReceiver? {
            // プロセスあり起動なら通常起動
            if (instance != null) {
                log("プロセスあり起動のため通常起動")
                return null
            }

            // アプリケーション起動通知
            KlopUtil.noticeApplicationLaunched()

            // アラートダイアログを出力する場合true, 出力しない場合false
            if (KlopUtil.needKlopUpdate(context)) {
                // 今回の起動時 または 30回目の起動時は、リソースをロードしてから表示
                ResourceManager.loadResource(true)

                // アップデート完了後の遷移制御
                val receiver = KLoPAppVersionUpReceiver(context)
                receiver.registerReceiver()
                return receiver
            }
            return null
        }

        /**
         * Checks only KLoPUtil's update state, not the flag or the counter. If an update is still
         * reported, the dialog is shown with onUpdateCompleted as its cancel callback; otherwise
         * onUpdateCompleted runs at once.
         */
        fun showKlopAppUpdateDialogOrShowNextActivity(activity: AppCompatActivity, alertLogic: AlertLogicProtocol, onUpdateCompleted: () -> Unit) {
            // KLoPアプリが未更新であれば、ダイアログを出力
            if (isKlopAppUpdate(activity)) {
                log("KLoPアプリが未更新のためKLoPアプリ最新化ダイアログ表示")
                KlopUtil.showKlopAppUpdateDialog(activity = activity, alertLogic = alertLogic, onCanceled = onUpdateCompleted)
                return
            }

            // KLoPアプリが更新されたため次の画面に遷移
            log("KLoPアプリが更新されたため通常起動")
            onUpdateCompleted()
        }

        /**
         * The yes listener receives the activity, alertLogic and onCanceled, while the no listener
         * receives only onCanceled.
         */
        fun showKlopAppUpdateDialog(activity: AppCompatActivity, alertLogic: AlertLogicProtocol, onCanceled: () -> Unit) {
            alertLogic.createAlertDialog(activity,
                    ContextUtil.getString(R.string.common_klop_dialog_title),
                    ContextUtil.getString(R.string.common_klop_dialog_msg),
                    ContextUtil.getString(R.string.common_klop_dialog_yes),
                    KlopUpdateDialogYes(activity = activity, alertLogic= alertLogic, onCanceled = onCanceled),
                    ContextUtil.getString(R.string.common_klop_dialog_no),
                    KlopUpdateDialogNo(onCanceled = onCanceled))
        }

        /**
         * Same layout as showKlopAppUpdateDialog but with the market-setting texts and listeners,
         * and onCanceled reaches both buttons.
         */
        fun showAuMarketSettingDialog(activity: AppCompatActivity, alertLogic: AlertLogicProtocol, onCanceled: () -> Unit ) {
            alertLogic.createAlertDialog(activity,
                    ContextUtil.getString(R.string.common_au_market_dialog_title),
                    ContextUtil.getString(R.string.common_au_market_dialog_msg),
                    ContextUtil.getString(R.string.common_au_market_dialog_show_setting),
                    AuMarketSettingDialogShow(activity, alertLogic, onCanceled),
                    ContextUtil.getString(R.string.common_au_market_dialog_cancel),
                    AuMarketSettingDialogCancel(onCanceled))
        }
    }
}
