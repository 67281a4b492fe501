/*
 * Handles an incoming push payload and reports back to the server about it. onReceived parses the
 * extras, may fire a screen event and clear cached info or news data, shows the notification, then
 * builds and runs a push-result reporting action whose store this object observes. When a finished
 * action whose target matches delegator() reaches stored, it is sent to the handler for its action
 * name. On a non-success status, the handler saves the opo id and parameter string to preferences
 * for a later retry.
 */
package app.navigation

import android.content.Context
import android.os.Bundle
import app.action.ActionContext
import app.action.ActionKey
import app.action.ActionReceiver
import com.lanretix.cs.common.flux.action.IFAction as ActionRequest
import app.action.ActionType
import app.action.ActionType2
import app.auth2.AppVersionUtils
import app.bridge.PushMessageHelper
import app.prefs.AppPrefs
import app.web.AppLog
import app.web.JsonUtil
import app.web.LogLevel2
import app.web.PushNotificationUtil
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.logic.parser.IFParser
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic
import com.lanretix.cs.views.opo.OpoNotificationUI

object OpoReceiveController : ActionReceiver {
    
    /**
     * Each action built here registers this object on its store, which is how stored later
     * receives the finished action.
     */
    private fun createIfAction(type: ActionType, context: Context): ActionContext {
        AppLog.logMessage("start")
        val action = ActionRequest(ActionType2.IFAction, type, delegator(), context)
        action.store.addObserver(this)
        return action
    }
    
    private fun buildOpoAction(intent: Bundle, context: Context, hasMyAuFcId: Boolean): ActionContext {
        val action = createIfAction(ActionType.IF_API_OPO_PUSH_RESULT_REPORTING, context)
        // The opo id is key "a" of the JSON held in the "extras" string. A missing string, a null
        // map or a non-string value all give an empty id instead of failing. For example, extras
        // {"a":"X1"} yields "X1".
        val opoId = JsonUtil.parseToMap(intent.getString("extras") ?: "")?.get("a") as? String ?: ""
        // The premium-info flag worked out in onReceived is passed on as hasMyAuFcId when the
        // request parameters are built.
        action.args.putAll(PushMessageHelper.createPushParamsWithSetting(opoId, null, hasMyAuFcId))
        return action
    }
    
    /**
     * Runs after the push-result report finishes. It reads the raw response string, or an empty
     * string if there is none, and parses it. Only a non-success status leads to saving retry
     * data.
     */
    private fun handlePushResultReport(action: ActionContext) {
        val responseData = action.getState(ActionKey.DATA) as? String ?: ""
        val dataMap = IFParser.parseFaceCommon(responseData)
        val code = dataMap["code"] as? String ?: ""
        
        // When the helper classifies the error response and code this way, processing ends here
        // and nothing is saved.
        if (PushMessageHelper.isRetryableError(action.errorInfo?.errorResponse, code)) {
            AppLog.logMessage("OPO送達結果確認処理 致命的エラーのため処理終了")
            return
        }
        
        val status = dataMap["status"] as? String
        // A missing or non-string status field becomes null and is still passed to the helper like
        // any other value.
        if (!PushMessageHelper.isSuccessResult(status)) {
            saveRetryData(action, code)
        }
    }
    
    /**
     * Follows the same checks as handlePushResultReport. On a non-success status, the id and
     * parameter string are stored through a separate preferences call for click-through data.
     */
    fun handleClickThroughReport(action: ActionContext) {
        val responseData = action.getState(ActionKey.DATA) as? String ?: ""
        val dataMap = IFParser.parseFaceCommon(responseData)
        val code = dataMap["code"] as? String ?: ""
        
        if (PushMessageHelper.isRetryableError(action.errorInfo?.errorResponse, code)) {
            AppLog.logMessage("OPO送達結果確認処理 致命的エラーのため処理終了")
            return
        }
        
        val status = dataMap["status"] as? String
        if (!PushMessageHelper.isSuccessResult(status)) {
            AppLog.logMessage("OPOユーザ反応処理 リトライデータ保存")
            val opoId = action.args["a"] as? String ?: ""
            val paramString = action.args["paramString"] as? String ?: ""
            // Both values must be non-blank, or nothing is stored.
            if (opoId.isNotBlank() && paramString.isNotBlank()) {
                AppPrefs.saveClickThroughParam(opoId, paramString)
            }
        }
    }
    
    private fun saveRetryData(action: ActionContext, code: String) {
        AppLog.logMessage("start")
        AppLog.logMessage("OPO送達結果確認処理 リトライデータ保存")
        val opoId = action.args["a"] as? String ?: ""
        val paramString = action.args["paramString"] as String
        // A record is written only with a non-blank id and parameter string. An id missing from
        // the args therefore means no retry record.
        if (opoId.isNotBlank() && paramString.isNotBlank()) {
            AppPrefs.saveOpoRetryParam(opoId, paramString)
            AppLog.logMessage("OPO送達結果確認処理のリトライデータを保存しました。 opoId: $opoId, paramString: $paramString")
        }
        AppLog.logMessage("end")
    }
    
    /**
     * Fires only when the payload is premium info and preferences, given the cleaned payload, say
     * it should be notified. The event reaches the screen only if the plugin's current activity is
     * the Cordova activity. A null anywhere in the chain skips the event silently.
     */
    private fun notifyPremierInfo(map: HashMap<String, String>) {
        // プレミア情報を受信した場合、画面へイベントを通知
        if (PushNotificationUtil.isMyPremiumInfo(map) && AppPrefs.shouldNotifyPremierInfo(PushNotificationUtil.cleanPushData(map))) {
            val cvSendAppDataPluginLogic = CVSendAppDataPluginLogic.getInstance()
            val mPlugin = cvSendAppDataPluginLogic?.mPlugin
            val activity = mPlugin?.activity
            if (activity is MyauCordovaActivity) {
                activity.fireEvent("onReceiveMyPremierInfo")
            }
        }
    }

    /**
     * Builds a click-through report from a URL's query, or returns null when the query has no
     * myauaplParam_opoId. Unlike createIfAction, it uses the caller's delegator and adds no
     * observer. For example, "...?myauaplParam_opoId=42" gives args from createPushParams("42").
     */
    fun createClickThroughAction(url: String, delegator: String, context: Context): ActionContext? {
        val paramMap = AppVersionUtils.utils.parseQuery(url, false)
        val opoId = paramMap["myauaplParam_opoId"] ?: return null
        val action = ActionRequest(ActionType2.IFAction, ActionType.IF_API_OPO_CLICK_THROUGH_REPORT, delegator, context)
        action.args.putAll(PushMessageHelper.createPushParams(opoId))
        return action
    }
    
    fun onReceived(extras: Bundle, context: Context) {
        val map = PushMessageHelper.parsePushData(extras)
        
        notifyPremierInfo(map)

        // Caches are cleared only when the news receive flag is "1". Premium info clears the three
        // stores kept under the same action name, and any other push clears news data.
        if (IFDataProvider.getNewsReceiveFlg() == "1") {
            if (PushNotificationUtil.isMyPremiumInfo(map)) {
                // プレミア情報受信時のリソースクリア
                DateDataProvider.clearLastUpdateEndDate(ActionName.MY_AU_INFO.rawValue)
                IFDataProvider.clearIFData(ActionName.MY_AU_INFO.rawValue)
                DataMapper.clearData(ActionName.MY_AU_INFO.rawValue)
            } else {
                // プッシュ受信時のリソースクリア
                MyauUtil.clearNewsData()
            }
        }
        
        // The parsed map is copied into a HashMap<String, Any> for the notification UI.
        OpoNotificationUI.showNotification(context, HashMap<String, Any>(map))

        // The report runs last, after the notification is shown. Its result arrives later in
        // stored.
        val receivedAction = buildOpoAction(extras, context, PushNotificationUtil.isMyPremiumInfo(map))
        receivedAction.action()
    }
    
    /**
     * Actions whose target differs from delegator() are logged and ignored. Other actions are
     * dispatched by action name, and names other than the two report types do nothing.
     */
    override fun stored(action: ActionContext) {
        AppLog.logEvent(
            action.context?.javaClass?.simpleName.orEmpty(),
            "stored",
            LogLevel2.START
        )
        
        if (action.target != delegator()) {
            AppLog.logTagged("${action.target} - ${action.type} - ${action.actionName}", "action実行対象外")
            AppLog.logEventResult(
                action.context?.javaClass?.simpleName.orEmpty(),
                "stored",
                LogLevel2.END,
                "action実行対象外",
                true
            )
            return
        }
        
        AppLog.logMessage("-- stored start --")
        
        if (action.actionName == ActionType.IF_API_OPO_PUSH_RESULT_REPORTING) {
            handlePushResultReport(action)
        } else if (action.actionName == ActionType.IF_API_OPO_CLICK_THROUGH_REPORT) {
            handleClickThroughReport(action)
        }
    }
    
    override fun toString(): String {
        return "OpoReceiveController"
    }
}
