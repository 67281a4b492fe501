/*
 * Handles completed action requests by parsing each response payload according to the action type
 * and storing the converted JSON in IfDataCache, then clearing the matching stored preference
 * entry and registering the cache key when the type allows caching. handle is the entry point:
 * collectActionKeys does the per-type parsing and saving, and the loop after it does the
 * preference and cache bookkeeping. General actions are serialized on this object, and one named
 * general action carries a categorized response whose customer-info entry drives the dscrRsl
 * checks in updateIdValue and checkIdMatch, which persist a state flag through PreferenceAccessor
 * and report mismatches through action.sendError.
 */
package bridge.action

import action.ActionContext
import action.ActionKey
import action.ActionType
import action.BaseActionHandler
import chat.ChatWelcomeParser
import com.lanretix.auuqcommon.devfunction.DevFunctions
import com.lanretix.cs.app001.R
import converter.DataConverter
import core.AnalyticsLogger
import app.auth2.AppVersionUtils
import core.GeneralActionRules
import app.auth2.MessageProvider
import customer.CustomerInfoUtil
import errors.RequestErrorResult
import model.AnalyticsEvent
import model.AnalyticsEventType
import model.ApiId
import app.sela.status.AppConstants.DscrrslState
import app.sela.status.AppConstants.TrackingAction
import com.lanretix.auuqcommon.util.ErrorReason
import app.sela.status.ErrorType
import prefs.PrefsStore
import app.config.RemoteConfig
import app.update.ActionRequest
import app.custinfo.DataKey
import response.ResponseChecker
import storage.CacheRegistry
import app.prefs.DataProvider
import storage.IfDataCache
import storage.PreferenceAccessor
import app.web.AppLog
import app.web.JsonUtil
import util.ResourceUtil
import util.WebErrorReason
import java.util.Date

object ActionHandler : BaseActionHandler() {

    // ─── helpers ────────────────────────────────────────────────────────────

    private fun checkLoginProcess(
        action: ActionContext,
        map: Map<String, Any?>
    ) {
        // The login-process check applies only when the request parameters carry isLoginProcess as
        // a Boolean true; a missing or non-Boolean value counts as false, so no error is sent.
        val isLoginProcess = action.getParams()["isLoginProcess"] as? Boolean ?: false
        val globalMessageId = ResponseChecker.findGlobalMessageId(map)
        if (isLoginProcess && globalMessageId != null) {
            val err = RequestErrorResult(
                action.getRequestId(),
                ErrorType.FACE_WEB,
                ApiId.GET_API_WOI_0013,
                ErrorReason.GENERAL_ERROR_CHECK
            )
            err.setMessage(ResourceUtil.getString(R.string.msg_err_unknown))
            // The global message id found in the response travels as the error detail, while the
            // user-facing message stays the generic unknown-error text.
            err.setDetail(globalMessageId)
            action.sendError(err)
        }
    }

    private fun isCacheEnabled(action: ActionContext): Boolean = action.getType().isCacheEnabled

    /**
     * Decides the outcome for the customer-info entry: when the saved entry has the id field, its
     * dscrRsl updates the stored flag, and checkIdMatch may already send an error, in which case
     * the login-process check is skipped. The 0248 processing marker is cleared on both paths.
     */
    private fun handleResponse(
        responseMap: Map<String, Any?>,
        resultMap: Map<String, Any?>?,
        action: ActionContext
    ) {
        if (ResponseChecker.hasIdDscrkb(resultMap)) {
            // A missing dscrRsl becomes an empty string, which updateIdValue treats as blank and
            // maps to INVALID_ID.
            val dscrRsl = CustomerInfoUtil.getDscrRsl(resultMap as HashMap<String, Any>) ?: ""
            updateIdValue(dscrRsl)
            // checkIdMatch returns true only after it has sent an error, so returning here keeps
            // checkLoginProcess from sending a second one.
            if (checkIdMatch(action, dscrRsl)) {
                PreferenceAccessor.clearIf0248Processing()
                return
            }
        }
        checkLoginProcess(action, responseMap)
        PreferenceAccessor.clearIf0248Processing()
    }

    // ─── キャッシュキーの設定 ───────────────────────────────────────────────

    private fun collectActionKeys(action: ActionContext): MutableList<String> {
        val keys = mutableListOf<String>()

        // For GENERAL_ACTION the key is the actionName request parameter, which must be present as
        // a String; every other type uses its type code. The returned list always holds just this
        // one key.
        val key = if (action.getType() == ActionType.GENERAL_ACTION) {
            action.getParams()["actionName"] as String
        } else {
            action.getType().getCode()
        }
        keys.add(key)

        when (action.getType()) {
            ActionType.MY_AU_INFO, ActionType.SCALEOUT_NEW_UI -> {
                // These two types are stored under the name built by
                // AppVersionUtils.buildActionName, not under the type code used by the other
                // branches.
                val parsed = DataConverter.parseJsonWithTimestamp(action.getValue(ActionKey.DATA) as String)
                val actionName = AppVersionUtils.buildActionName(action)
                IfDataCache.save(actionName, JsonUtil.toJsonString(parsed))
            }

            ActionType.IMPORTANT_NEWS -> {
                val json = action.getValue(ActionKey.DATA) as String
                val params = hashMapOf<String, Any?>()
                val category = RemoteConfig
                    .getString("IMPORTANT_NEWS_CATEGORY")
                // If the parsed result data is not a HashMap, an empty map is used so the
                // converter still receives a content entry.
                val resultMap = JsonUtil.parseToResult(json)
                    .getData() as? HashMap<String, Any?> ?: hashMapOf()
                params.put("content", resultMap)
                params.put("comparisonImportantNewsCategory", category)
                val parsed = DataConverter.buildImportantNews(params)
                IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
            }

            ActionType.DISASTER_MESSAGE_BOARD -> {
                val data = action.getValue(ActionKey.DATA) as String
                // The remote config value is handed to the converter together with the raw data;
                // the literal is the default passed to getStringOrDefault.
                val comparisonString = RemoteConfig
                    .getStringOrDefault("REGEX_JUDGE_DISASTER_MESSAGE_BOARD", "災害用伝言板提供中")
                val params = hashMapOf<String, Any?>()
                params.put("content", data)
                params.put("comparisonString", comparisonString)
                val parsed = DataConverter.buildDisasterMessage(params)
                IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
            }

            ActionType.DISASTER_VOICE_MESSAGE -> {
                val data = action.getValue(ActionKey.DATA) as String
                val params = mapOf("content" to data)
                val parsed = DataConverter.buildDisasterVoice(params)
                IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
            }

            ActionType.EMERGENCY_INFO -> {
                val data = action.getValue(ActionKey.DATA) as String
                val params = mapOf("content" to data)
                val parsed = DataConverter.buildEmergencyInfo(params)
                IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
            }

            ActionType.SELF_CARE -> {
                val data = action.getValue(ActionKey.DATA) as String
                val params = hashMapOf<String, Any?>()
                params.put("content", data)
                val parsed = DataConverter.buildSelfCareList(params)
                IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
            }

            // The remaining handled types delegate to helpers below; unlisted types save nothing
            // and only contribute their key.
            ActionType.IF_API_OPO_APP_PERMISSION -> {
                handleApiOpoAppPermission(action)
            }

            ActionType.CHAT_SETTING -> {
                handleChatSetting(action)
            }

            ActionType.CHAT_WELCOME_MESSAGE -> {
                handleChatWelcome(action)
            }

            ActionType.IF_PUSH_MANAGE -> {
                handlePushManage(action)
            }

            ActionType.IF_API_OIFWBWII_0592 -> {
                handleDscrRslAction(action)
            }

            ActionType.REPRO_GET_NEWS_FEEDS -> {
                handleDataPassthrough(action)
            }

            ActionType.GENERAL_ACTION -> {
                handleGeneralAction(action)
            }

            else -> {
                // no-op
            }
        }

        return keys
    }

    // ─── 固有のユーティリティ関数 ─────────────────────────────────

    // 分類ごとの応答を保存し、エラーのある分類は解析イベントとして送信します。最後に顧客情報の結果を検証します。
    private fun saveCategorizedData(data: String?, action: ActionContext) {
        // A null payload saves nothing and also skips the customer-info check, so no error can be
        // sent from this path.
        if (data == null) return
        val categorized = DataConverter.parseCategorizedData(data)
        val errorCodes = ResponseChecker.getErrorCodeList()
        val savedMap = LinkedHashMap<String, Map<String, Any?>>()
        for ((key, value) in categorized) {
            val actionName = AppVersionUtils.getActionNameForKey(key)
            val errorCode = ResponseChecker.findErrorCode(value, errorCodes)
            // An entry with an error code is reported as an analytics event whose action joins the
            // event action, key and code with underscores, so action A, key k and code c give
            // A_k_c; the entry is then neither cached nor added to savedMap.
            if (errorCode != null) {
                val event = AnalyticsEvent(AnalyticsEventType.GENERAL_API_ERROR)
                AnalyticsLogger.sendEvent(
                    event.getCategory(),
                    event.getAction() + "_" + key + "_" + errorCode,
                    event.getLabel(),
                    TrackingAction.CLICK
                )
                continue
            }
            // Keys without a mapped action name are skipped; saved entries also have their
            // pref_if_data preference entry removed and are remembered in savedMap.
            if (actionName.isNotEmpty()) {
                val entryData = ResponseChecker.buildResponseData(key, value)
                IfDataCache.save(actionName, JsonUtil.toJsonString(entryData))
                PrefsStore.removeKey(IfDataCache.buildKey(actionName, "pref_if_data"))
                savedMap[key] = entryData
            }
        }
        // The raw customer-info entry goes to the login-process check, while the saved entry,
        // which is null when that entry had an error code or no action name, decides whether the
        // dscrRsl checks run.
        val customerInfoKey = DataKey.CUST_INF
        val customerInfo = categorized[customerInfoKey.getCode()]
        handleResponse(customerInfo ?: emptyMap(), savedMap[customerInfoKey.getCode()], action)
    }

    private fun handleDscrRslAction(action: ActionContext) {
        val raw = action.getValue(ActionKey.DATA) as String
        // The whole parsed response is cached before validation, so an unrecognized dscrRsl still
        // leaves its data stored.
        val parsed = DataConverter.parseJsonWithTimestamp(raw)
        IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))

        val idDscr = parsed["idDscrAppliResEntity"] as? HashMap<String, Any?>
        val dscrRslValue = if (idDscr != null) idDscr["dscrRsl"] as String? else ""

        // Unless the extracted value equals the OPEN_ID or CLOSE_ID code, a parse error is sent
        // and the stored flag is left unchanged.
        val matched = arrayListOf(DscrrslState.OPEN_ID, DscrrslState.CLOSE_ID).filter { it.code == dscrRslValue }
        if (matched.isEmpty()) {
            val err = RequestErrorResult(
                action.getRequestId(),
                ErrorType.FACE_WEB,
                ApiId.GET_API_WII_0592,
                ErrorReason.PARSE
            )
            err.setMessage(ResourceUtil.getString(R.string.msg_err_unknown))
            action.sendError(err)
        } else {
            updateIdValue(dscrRslValue)
        }
    }

    private fun handleGeneralAction(action: ActionContext) {
        // Locks on the handler object so concurrent general actions cannot interleave their
        // read-modify-write of the executedActionByLaunch list.
        synchronized(this) {
            val actionType = action.getParams()["type"] as? String ?: ""
            val actionUrl = action.getParams()["url"] as? String ?: ""
            val rawData = action.getValue(ActionKey.DATA) as? String ?: ""

            // This action name carries a categorized response and bypasses the per-action save and
            // executed-list bookkeeping below.
            if (action.getParams()["actionName"] == "IF_OIFWBMAA0013") {
                saveCategorizedData(rawData, action)
            } else {
                // Types matched by GeneralActionRules are parsed as JSON; anything else is wrapped
                // as plain content tagged with its type.
                val resultMap: Map<String, Any?> = if (GeneralActionRules.isMatchingType(actionType, actionUrl)) {
                    DataConverter.parseJsonWithTimestamp(action.getValue(ActionKey.DATA) as? String ?: "")
                } else {
                    DataConverter.buildPlainContent(action.getValue(ActionKey.DATA) as? String ?: "", actionType)
                }
                // Without an actionName parameter nothing is saved or recorded.
                val actionName = action.getParams()["actionName"] as? String ?: return
                IfDataCache.save(actionName, JsonUtil.toJsonString(resultMap))

                // Passing through a HashSet keeps each action name once, so an existing list [A,
                // B] plus A stays two entries, but the saved order is not preserved.
                val existing = PrefsStore.getList("executedActionByLaunch") ?: arrayListOf()
                val executed = HashSet(existing)
                executed.add(actionName)
                PrefsStore.saveMap(mapOf("executedActionByLaunch" to ArrayList(executed)))
                markExecutedForWww(actionName)
            }
        }
    }

    /**
     * Stores the payload exactly as received, without parsing or JSON re-encoding.
     */
    private fun handleDataPassthrough(action: ActionContext) {
        val data = action.getValue(ActionKey.DATA) as String
        IfDataCache.save(action.getType().getCode(), data)
    }

    private fun markExecutedForWww(actionName: String) {
        // The remote list is split on commas without trimming, so an entry matches only when it
        // equals the action name exactly, including any surrounding spaces.
        val ifList = RemoteConfig
            .getString("EXECUTE_BY_WWW_VER_UP_IF_LIST")
            .split(",").toTypedArray()
        if (ifList.contains(actionName)) {
            val prefs = PreferenceAccessor
            val executed = prefs.getExecutedIfInfoByVerUp()
            executed.put(actionName, DataProvider.fetchData("www"))
            prefs.saveExecutedIfInfoByVerUp(executed)
        }
    }

    /**
     * Maps a dscrRsl code to its DscrrslState entry; blank or unknown codes become INVALID_ID.
     */
    private fun updateIdValue(code: String?) {
        val parsed = if (code.isNullOrBlank()) {
            DscrrslState.INVALID_ID
        } else {
            val matched = DscrrslState.entries.filter { code == it.code }
            if (matched.isEmpty()) {
                DscrrslState.INVALID_ID
            } else {
                matched.first()
            }
        }

        val prefs = PreferenceAccessor
        val current = prefs.getDscrrslFlag()
        // The stored flag latches: while it is NONE the parsed state is stored, and once set, any
        // different state turns it into INVALID_ID. For example, stored OPEN_ID and new CLOSE_ID
        // give INVALID_ID, and a later OPEN_ID still differs from INVALID_ID, so the flag stays
        // INVALID_ID; a repeat of the same state leaves it alone.
        if (current != DscrrslState.NONE) {
            if (parsed != current) {
                prefs.setDscrrslFlag(DscrrslState.INVALID_ID)
            }
        } else {
            prefs.setDscrrslFlag(parsed)
        }
    }

    /**
     * Returns true whenever it has sent an error, and false only for an OPEN_ID or CLOSE_ID code
     * while AppVersionUtils does not report the invalid-id state. The state list is never empty,
     * so the outer check always passes.
     */
    private fun checkIdMatch(action: ActionContext, code: String?): Boolean {
        val states = arrayListOf(DscrrslState.OPEN_ID, DscrrslState.CLOSE_ID)

        if (states.isNotEmpty()) {
            for (state in states) {
                if (code == state.code) {
                    // The message comes from MessageProvider under the Login.Message.Message4 key,
                    // with the bundled string passed alongside, and the error is tagged
                    // DSCRRSL_CHANGED_ERROR.
                    if (AppVersionUtils.isInvalidIdState()) {
                        val msg = MessageProvider
                            .getMessage(
                                "Login.Message.Message4",
                                ResourceUtil.getString(com.lanretix.auuqcommon.R.string.login_message_message4)
                            )
                        val err = RequestErrorResult(
                            action.getRequestId(),
                            ErrorType.FACE_WEB,
                            ApiId.GET_API_WOI_0013,
                            ErrorReason.PARSE
                        )
                        err.setMessage(msg)
                        err.setErrorReason(WebErrorReason.DSCRRSL_CHANGED_ERROR)
                        action.sendError(err)
                        return true
                    }
                    return false
                }
            }
        }

        // Any code other than the two recognized states, including null, ends here with the
        // generic unknown-error message.
        val err = RequestErrorResult(
            action.getRequestId(),
            ErrorType.FACE_WEB,
            ApiId.GET_API_WOI_0013,
            ErrorReason.PARSE
        )
        err.setMessage(ResourceUtil.getString(R.string.msg_err_unknown))
        action.sendError(err)

        return true
    }

    override fun handle(action: ActionContext) {
        // Only ActionRequest instances without an owner are handled; anything else returns before
        // logging or saving.
        if (action.getOwner() != null || action !is ActionRequest) return

        DevFunctions.log(action)

        // All parsing and caching happen inside collectActionKeys, before the loop below.
        val keys = collectActionKeys(action)
        val cacheEnabled = isCacheEnabled(action)

        for (key in keys) {
            // The preference key is built from the action rather than from the loop key, so each
            // pass removes the same entry.
            val actionName = AppVersionUtils.buildActionName(action)
            PrefsStore.removeKey(IfDataCache.buildKey(actionName, "pref_if_data"))
            // Cache registration depends only on the action type's isCacheEnabled flag; otherwise
            // just a log line is written.
            if (cacheEnabled) {
                AppLog.log("キャッシュ登録:$key:${Date()}")
                CacheRegistry.register(key)
            } else {
                AppLog.log("キャッシュ登録:$key:なし")
            }
        }
    }

    /**
     * These public handlers each cache their parsed payload under the action type code and can be
     * called directly as well as through collectActionKeys.
     */
    fun handleChatSetting(action: ActionContext) {
        val data = action.getValue(ActionKey.DATA) as String
        val parsed = DataConverter.parseTypeInfo(data)
        IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
    }

    fun handleChatWelcome(action: ActionContext) {
        val data = action.getValue(ActionKey.DATA) as String
        val parsed = ChatWelcomeParser.parseWelcome(data)
        IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
    }

    fun handleApiOpoAppPermission(action: ActionContext) {
        // A missing or non-String payload is parsed as an empty string instead of failing the
        // cast, unlike the chat handlers above, which cast directly.
        val raw = action.getValue(ActionKey.DATA) as? String
        val parsed = DataConverter.parseJsonWithTimestamp(raw ?: "")
        IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
    }

    fun handlePushManage(action: ActionContext) {
        val raw = action.getValue(ActionKey.DATA) as? String
        val parsed = DataConverter.parseJsonWithTimestamp(raw ?: "")
        IfDataCache.save(action.getType().getCode(), JsonUtil.toJsonString(parsed))
    }
}
