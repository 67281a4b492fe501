/*
 * Handles IF API responses that arrive as actions: mainStore skips actions that already carry an
 * error or are not IFAction, and parse picks a branch by action name that parses the response text
 * under StateKey.DATA and saves it through IFDataProvider. After parsing, mainStore reloads cached
 * IF data for the returned API name and, if canUpdateLastUpdateEndDate allows, records a
 * last-update end date. The 0592, 0248 and 0013 branches also derive a confirmation-result code,
 * merge it into the stored one through saveDscrRsl, and may set errorInfo on the action. General
 * actions are parsed under a lock on this object and also record which APIs have run since launch.
 */
package com.lanretix.cs.common.flux.store

import app.auth2.AppVersionUtils
import app.auth2.ResponseParser
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AccessTotalEventInfo
import com.lanretix.auuqcommon.const_.AccessTotalEventType
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.AppConst.AuUqKb
import com.lanretix.auuqcommon.const_.AppConst.DscrRslType
import com.lanretix.auuqcommon.const_.AppConst.If0248RequestWidgetdispkb
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.const_.ReasonId
import com.lanretix.auuqcommon.const_.SysId
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.error.ErrorInfo
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.flux.base.BaseStore
import com.lanretix.auuqcommon.flux.base.StateKey
import com.lanretix.auuqcommon.logic.FaceDataParseLogic
import com.lanretix.auuqcommon.logic.FaceEntityName
import com.lanretix.auuqcommon.logic.parser.CommonIFParser
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DictionaryUtil
import com.lanretix.auuqcommon.util.ErrorReason
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.logic.logics.MyauFaceDataParseLogic
import com.lanretix.cs.common.logic.parser.IFParser
import java.util.Date

/** IFストア */
object IFStore : BaseStore() {
    /**
     * 処理を実行する。
     * @param action IFアクション
     */
    override fun mainStore(action: BaseAction) {
        // エラー時はパースせず、処理を終了する
        if (action.errorInfo != null) {
            // The error check runs before parsing, so an errorInfo that parse sets later (0592,
            // 0248 or 0013 branches) does not stop the caching loop below.
            return
        }

        // IFアクション以外の場合は呼ばれないはず
        if (action !is IFAction) {
            // Any other action type returns without saving anything.
            return
        }

        // IF_APIレスポンスを保存（デバッグ用）
        DevDataProvider.saveIfResponse(action)

        // IFレスポンスを解析して保存
        val apiNames = parse(action)

        // 最終更新日時を更新するかどうか
        val canUpdateLastUpdateEndDate = canUpdateLastUpdateEndDate(action)

        // Each branch of parse adds exactly one name, so this loop runs once per action.
        for (apiName in apiNames) {
            // 解析したIFレスポンスをキャッシュに再登録
            val ifKeyName = AppVersionUtils.buildActionName(action)
            // The key comes from the action through buildActionName, not from apiName, so for
            // general actions it depends on how buildActionName treats them.
            val key = IFDataProvider.createIFKey(
                CommonUtil.convertApiNameToOldName(ifKeyName),
                "pref_if_data"
            )
            // Runs after parse has saved the response, so the reload picks up the data that was
            // just written.
            DataMapper.loadIfData(key)

            // The flag was computed once before the loop from the action's name and params.
            if (canUpdateLastUpdateEndDate) {
                log("キャッシュ登録:" + apiName + ":" + Date())
                // 処理終了日時を更新
                DateDataProvider.saveLastUpdateEndDate(apiName)
            } else {
                log("キャッシュ登録:" + apiName + ":なし")
            }
        }
    }

    /**
     * IF毎のデータ解析・保存処理
     * @param action IFアクション
     * @return 解析・保存したAPI名
     */
    private fun parse(action: BaseAction): ArrayList<String> {
        // The list is filled before parsing, so the name is returned even when no branch below
        // matches.
        val apiNames: ArrayList<String> = ArrayList()
        if (action.actionName == ActionName.GENERAL_ACTION) {
            // args must hold actionName as a String; otherwise the cast throws before anything is
            // parsed or saved.
            apiNames.add(CommonUtil.convertApiNameToOldName(action.args["actionName"] as String))
        } else {
            apiNames.add(action.actionName.rawValue)
        }

        // API毎にパース処理を分岐
        when (action.actionName) {
            // Unlike the other branches, these two are saved under the name built by
            // buildActionName rather than under actionName.rawValue.
            ActionName.MY_AU_INFO, ActionName.SCALEOUT_NEW_UI -> {
                // 共通パースでパース
                val data = action.getState(StateKey.DATA) as String
                // Every branch that casts DATA with a plain as String throws if the state is
                // missing or not a String.
                val responseData = IFParser.parseFaceCommon(data)
                // IFレスポンスを保存
                IFDataProvider.saveIFData(AppVersionUtils.buildActionName(action), JSONUtil.toString(responseData))
            }

            ActionName.IMPORTANT_NEWS -> {
                val data = action.getState(StateKey.DATA) as String
                val hashMap = HashMap<String, Any>()
                // The category list from general data is passed to the parser with the response
                // body so the parser can compare against it.
                val importantNewsCategory = ResourceManager.getGeneralData("IMPORTANT_NEWS_CATEGORY")
                // The safe cast with the empty-map fallback covers both a missing data field and
                // one of another type.
                val content = JSONUtil.toJSONMap(data).data as? HashMap<String, Any> ?: HashMap()
                // contentが無いとエラーになるため、仮のhashmapをいれる。
                hashMap["content"] = content
                hashMap["comparisonImportantNewsCategory"] = importantNewsCategory
                // プロパティリストを設定
                val responseData = IFParser.parseImportantNews(hashMap)
                // IFレスポンスを保存
                IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(responseData))
            }

            ActionName.DISASTER_MESSAGE_BOARD -> {
                val data = action.getState(StateKey.DATA) as String
                // The pattern is read from general data and passed to the parser as
                // comparisonString, next to the raw response text under content.
                val reg = ResourceManager.getGeneralData(
                    "REGEX_JUDGE_DISASTER_MESSAGE_BOARD",
                    "災害用伝言板提供中"
                )
                val hashMap = HashMap<String, Any>()
                hashMap["content"] = data
                hashMap["comparisonString"] = reg
                val responseData = IFParser.parseDisasterMessageBoard(hashMap)
                // IFレスポンスを保存
                IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(responseData))
            }

            ActionName.DISASTER_VOICE_MESSAGE -> {
                val data = action.getState(StateKey.DATA) as String
                // The map is typed with nullable values and then cast to Map<String, Any>; the
                // cast is unchecked and only passes because generics are erased.
                val map = HashMap<String, String?>()
                map["content"] = data
                val disasterVoiceMessage = IFParser.parseDisasterVoiceMessage(map as Map<String, Any>)
                // IFレスポンスを保存
                IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(disasterVoiceMessage))
            }

            ActionName.EMERGENCY_INFO -> {
                val data = action.getState(StateKey.DATA) as String
                val map = HashMap<String, String?>()
                map["content"] = data
                val emergencyInfo = IFParser.parseEmergencyInfo(map as Map<String, Any>)
                IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(emergencyInfo))
            }

            ActionName.SELF_CARE -> {
                val data = action.getState(StateKey.DATA) as String
                val map = HashMap<String, Any?>()
                map["content"] = data
                val selfCare = IFParser.parseSelfCare(map as Map<String, Any>)
                // IFレスポンスを保存
                IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(selfCare))
            }

            // The delegated branches below each parse and save on their own; the caching in
            // mainStore still follows.
            ActionName.IF_API_OPO_APP_PERMISSION -> {
                // OPOアプリ権限情報取得
                parseOpoAppPermission(action)
            }

            ActionName.CHAT_SETTING -> {
                // 接客チャット設定取得
                parseChatSetting(action)
            }

            ActionName.CHAT_WELCOME_MESSAGE -> {
                // 接客チャット通知取得
                parseChatWelcomeMessage(action)
            }

            ActionName.IF_PUSH_MANAGE -> {
                // プッシュ通知一括登録
                parsePushManage(action)
            }

            // parse0592 may set action.errorInfo, but mainStore has already passed its error
            // check, so the cache reload still runs.
            ActionName.IF_API_OIFWBWII_0592 -> {
                // IF_0592
                parse0592(action)
            }

            ActionName.REPRO_GET_NEWS_FEEDS -> {
                // news情報取得
                parseReproGetNewsFeeds(action)
            }

            // General actions are sorted further by args["actionName"] inside parseGeneralAction.
            ActionName.GENERAL_ACTION -> {
                // GeneralAction
                parseGeneralAction(action)
            }

            else -> {
            }
        }

        // For names with no branch, nothing is saved, but mainStore still reloads the cache for
        // the returned name.
        return apiNames
    }

    /**
     * IF_0592の解析処理
     * @param action IFアクション
     */
    private fun parse0592(action: BaseAction) {
        // IF_0592レスポンスを共通でパースする
        val data = action.getState(StateKey.DATA) as String
        // The response is saved before the code is checked, so even a rejected 0592 response stays
        // stored.
        val parsedData = IFParser.parseFaceCommon(data)

        // IF_0592レスポンスを保存
        IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(parsedData))

        // A missing entity, a missing key or a map of another type gives an empty string. A value
        // that is present but not a String makes the cast throw.
        val dscrRsl = (parsedData["idDscrAppliResEntity"] as? HashMap<String, Any>)?.get("dscrRsl") as String? ?: ""
        // Only OPEN_ID and CLOSE_ID are accepted. The filter leaves at most one match, and a
        // non-empty result means the code is valid.
        val dscrRslTypeList = listOf(
                DscrRslType.OPEN_ID,
                DscrRslType.CLOSE_ID
        ).filter { it.rawValue == dscrRsl }

        // For example, an empty or unknown code skips saveDscrRsl and sets an unknown error
        // instead.
        if (dscrRslTypeList.isNotEmpty()) {
            // 確認結果コードキャッシュ保存（他のIFが実行されるより前にキャッシュ登録を行う）
            saveDscrRsl(dscrRsl)
        } else {
            // 不正データのため、エラー
            val info = ErrorInfo(
                    action.screenId,
                    SysId.FACE_WEB,
                    FuncId.GET_API_WII_0592,
                    ReasonId.PARSE
            )
            info.errorMessage = ContextUtil.getString(R.string.msg_err_unknown)
            action.errorInfo = info
        }
    }

    /**
     * 確認結果コードを保存する
     * @param dscrRsl 確認結果コード
     */
    private fun saveDscrRsl(dscrRsl: String?) {
        // A null or blank code is stored as INVALID_ID, never as NONE.
        val type = if (dscrRsl.isNullOrBlank()) {
            DscrRslType.INVALID_ID
        } else {
            // A non-blank value that matches no DscrRslType rawValue also becomes INVALID_ID.
            DscrRslType.values().firstOrNull { dscrRsl == it.rawValue } ?: DscrRslType.INVALID_ID
        }

        // Merge rule: NONE stored means the new type is stored; a different stored type becomes
        // INVALID_ID; an equal one is left alone. Example: stored OPEN_ID, new CLOSE_ID gives
        // INVALID_ID; a later OPEN_ID sees INVALID_ID, which differs, so it stays INVALID_ID.
        val currentDscrRsl = CommonDataProvider.getDscrRsl()
        if (currentDscrRsl == DscrRslType.NONE) {
            CommonDataProvider.saveDscrRsl(type)
        } else if (type != currentDscrRsl) {
            CommonDataProvider.saveDscrRsl(DscrRslType.INVALID_ID)
        }
    }

    /**
     * OPOアプリ権限情報のデータを解析し、データ保存する
     * @param action IFアクション
     */
    fun parseOpoAppPermission(action: BaseAction) {
        // レスポンスを共通でパースして保存
        val data = action.getState(StateKey.DATA) as? String
        // The safe cast means null or non-String data is parsed as an empty string instead of
        // throwing.
        val parsedData = IFParser.parseFaceCommon(data ?: "")
        IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(parsedData))
    }

    /**
     * IF_0248のレスポンスを解析し、データ保存する
     *
     * @param data 0248のレスポンス文字列
     * @param actionName 保存先のIF名
     * @param widgetDispKb ウィジェット経由かどうかの判断フラグ
     * @param action アクション
     */
    private fun parse0248(data: String?, actionName: String, widgetDispKb: String?, action: BaseAction) {
        // A null response is parsed as an empty string.
        val content = data ?: ""
        // When the request carried no dispKb parameter, APP2_ALL is assumed.
        var widgetDispKbStr = widgetDispKb ?: If0248RequestWidgetdispkb.APP2_ALL.rawValue
        val param = DictionaryUtil.convertToStringMap(action.args["param"])
        // A missing param map or missing flag counts as empty, which is not "1".
        val ptInfGetFlg = param?.get("ptInfGetFlg") ?: ""
        // True only for APP2_ALL with ptInfGetFlg other than "1". Example: APP2_ALL with flag "0"
        // takes the plain parse; flag "1" or any other dispKb takes the merge.
        val isWidget = ((widgetDispKbStr == If0248RequestWidgetdispkb.APP2_ALL.rawValue) && ptInfGetFlg != "1")

        // 0248のレスポンスを共通でパースする
        val responseData = if (isWidget) {
            IFParser.parseFaceCommon(content)
        } else {
            // The merge path combines the previously stored 0248 data with the new content and the
            // dispKb value.
            val ja0248 = IFDataProvider.getOIFWBWOI0248()
            val map = HashMap<String, Any>()
            map["content"] = content
            map["OIFWBWOI0248"] = ja0248
            map["dispKb"] = widgetDispKbStr
            IFParser.merge0248(map as Map<String, Any>)
        }

        // IFレスポンスを保存
        IFDataProvider.saveIFData(actionName, JSONUtil.toString(responseData))

        // OIFWBWII0826から取得したIF_0248のレスポンスのuseStaGetDemdResEntityを使用してIF_OIFWBMAP_0002を上書きする(OIFWBWII0826を使用するようになる前提へのコンバート)
        val parseData = IFParser.parse0002From0826(responseData)

        // IF_OIFWBMAP_0002を保存(上書き保存)
        IFDataProvider.saveIFData(ActionName.IF_API_OIFWBMAP_0002.rawValue, JSONUtil.toString(parseData))

        // The 0002 data was just overwritten, so its cache entry is reloaded here.
        val key = IFDataProvider.createIFKey(ActionName.IF_API_OIFWBMAP_0002.rawValue, "pref_if_data")
        DataMapper.loadIfData(key)

        // Without an idDscrkb key, processing ends here: no code is saved, no error is set and the
        // 0248 processing flag is left as it is.
        if (!shouldParse0248DscrRsl(responseData)) {
            return
        }

        val getDemdResEntity = responseData["useStaGetDemdResEntity"] as? HashMap<String, Any?> ?: return
        // saveDscrRsl runs before setErrorInfoFor0248DscrRsl because the error check reads the
        // merged stored value.
        val dscrRsl = get0248DscrRsl(getDemdResEntity)
        // 確認結果コードキャッシュ保存（他のIFが実行されるより前にキャッシュ登録を行う）
        saveDscrRsl(dscrRsl)

        // IF_OIFWBWOI_0248 でもエラーになるため、落とす
        CommonDataProvider.clearIf0248ProcessingFlg()
        // Runs after the flag is cleared, so the flag is cleared whether or not an error is set.
        setErrorInfoFor0248DscrRsl(action, dscrRsl)
    }

    /**
     * 0248の処理時のエラー登録
     * @param action アクション
     * @param dscrRsl 確認結果コード
     */
    private fun setErrorInfoFor0248DscrRsl(action: BaseAction, dscrRsl: String?) {
        // Same acceptance test as in parse0592: only OPEN_ID or CLOSE_ID counts as valid.
        val dscrRslTypeList = listOf(
                DscrRslType.OPEN_ID,
                DscrRslType.CLOSE_ID
        ).filter { it.rawValue == dscrRsl }

        if (dscrRslTypeList.isNotEmpty()) {
            // After the merge in saveDscrRsl, INVALID_ID means this valid code conflicted with the
            // one stored earlier. Example: stored CLOSE_ID, new OPEN_ID gives the changed-contract
            // error.
            if (CommonDataProvider.getDscrRsl() == DscrRslType.INVALID_ID) {
                // 契約状態変更のエラー
                val info = ErrorInfo(
                        action.screenId,
                        SysId.FACE_WEB,
                        FuncId.GET_API_WOI_0248,
                        ReasonId.PARSE
                )
                info.errorMessage = ContextUtil.getString(R.string.msg_err_changing_dscl_rsl)
                info.errorReason = ErrorReason.DSCRRSL_CHANGED_ERROR
                action.errorInfo = info
            }
        } else {
            // 不正データのため、エラー
            val info = ErrorInfo(
                    action.screenId,
                    SysId.FACE_WEB,
                    FuncId.GET_API_WOI_0248,
                    ReasonId.PARSE
            )
            info.errorMessage = ContextUtil.getString(R.string.msg_err_unknown)
            action.errorInfo = info
        }
    }

    /**
     * 0013の処理時のエラー登録
     * @param action アクション
     * @param dscrRsl 確認結果コード
     * @return エラーを登録した場合はtrueを返す、その他の場合はfalseを返す
     */
    private fun setErrorInfoFor0013DscrRsl(action: BaseAction, dscrRsl: String?): Boolean {
        // Mirrors setErrorInfoFor0248DscrRsl with the 0013 function id, and also reports whether
        // an error was set so the caller can stop early.
        val dscrRslTypeList = listOf(
                DscrRslType.OPEN_ID,
                DscrRslType.CLOSE_ID
        ).filter { it.rawValue == dscrRsl }

        if (dscrRslTypeList.isNotEmpty()) {
            // A valid code with a stored value other than INVALID_ID sets no error and returns
            // false.
            return if (CommonDataProvider.getDscrRsl() == DscrRslType.INVALID_ID) {
                // 契約状態変更のエラー
                val info = ErrorInfo(
                        action.screenId,
                        SysId.FACE_WEB,
                        FuncId.GET_API_WOI_0013,
                        ReasonId.PARSE
                )
                info.errorMessage = ContextUtil.getString(R.string.msg_err_changing_dscl_rsl)
                info.errorReason = ErrorReason.DSCRRSL_CHANGED_ERROR
                action.errorInfo = info

                // True == エラー登録あり
                true
            } else {
                // 0013のパースは正常
                false
            }
        } else {
            // 不正データのため、エラー
            val info = ErrorInfo(
                    action.screenId,
                    SysId.FACE_WEB,
                    FuncId.GET_API_WOI_0013,
                    ReasonId.PARSE
            )
            info.errorMessage = ContextUtil.getString(R.string.msg_err_unknown)
            action.errorInfo = info

            // True == エラー登録あり
            return true
        }
    }

    /**
     * 0013のログイン時エラー登録
     * @param action アクション
     * @param custInf 解析したCUST_INF
     */
    private fun setErrorInfoFor0013LoginError(action: BaseAction, custInf: Map<String, Any?>) {
        // A missing or non-Boolean flag counts as not logging in.
        val isLoginProcess = action.args["isLoginProcess"] as? Boolean ?: false
        val errorCode = FaceDataParseLogic.getErrorCodeFromCustInf(custInf as Map<String, Any>)

        // An error is set only during login and only when custInf yields an error code.
        if (!isLoginProcess || errorCode == null) {
            return
        }

        val info = ErrorInfo(
                action.screenId,
                SysId.FACE_WEB,
                FuncId.GET_API_WOI_0013,
                ReasonId.GENERAL_ERROR_CHECK
        )
        info.errorMessage = ContextUtil.getString(R.string.msg_err_unknown)
        // The code found in custInf goes into faceErrorId, while the message stays the generic
        // unknown one.
        info.faceErrorId = errorCode
        action.errorInfo = info
    }

    /**
     * 確認結果コードを解析する必要があるか判断する
     * @param parsedData 解析したIF_0248のレスポンスデータ
     * @return true:解析必要、false:解析不要
     */
    private fun shouldParse0248DscrRsl(parsedData: Map<String, Any?>): Boolean {
        val getDemdResEntity = parsedData["useStaGetDemdResEntity"] as? HashMap<*, *>
        // Returns false when the entity is absent or not a HashMap. A key present with a null
        // value still returns true.
        return getDemdResEntity?.containsKey("idDscrkb") ?: false
    }

    /**
     * 確認結果コードを取得する
     * @param useStaGetDemdResEntity 解析したIF_0248のレスポンスデータ
     * @return 確認結果コード
     */
    private fun get0248DscrRsl(useStaGetDemdResEntity: HashMap<String, Any?>): String? {
        // Each list entry must be a HashMap, or the cast inside the loop throws.
        val conInfLst = useStaGetDemdResEntity["conInfLst"] as? ArrayList<*>
        var isNewUq = false
        conInfLst?.forEach {
            val conInf = it as HashMap<*, *>
            if (conInf["auUqKb"] == AuUqKb.NewUq.rawValue) {
                isNewUq = true
                // return@forEach only ends this iteration, not the loop. The result is the same
                // because the flag is only ever set to true.
                return@forEach
            }
        }

        // A missing idDscrkb gives null, which saveDscrRsl stores as INVALID_ID and the error
        // check reports as unknown.
        val dscrRsl = useStaGetDemdResEntity["idDscrkb"] as String?
        if (dscrRsl != null && dscrRsl == DscrRslType.OPEN_ID.rawValue) {
            // Example: idDscrkb equal to OPEN_ID and any contract with the NewUq auUqKb returns
            // CLOSE_ID. Any other case returns idDscrkb unchanged.
            if (isNewUq) {
                return DscrRslType.CLOSE_ID.rawValue
            }
        }

        return dscrRsl
    }

    /**
     * チャット設定IF解析・保存
     * @param action 呼び出し元アクション
     */
    fun parseChatSetting(action: BaseAction) {
        // チャット設定レスポンスをパースして保存
        val data = action.getState(StateKey.DATA) as String
        // Unlike the safe-cast handlers, this throws when DATA is not a String.
        val parsedData = IFParser.parseChatSetting(data)
        IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(parsedData))
    }

    /**
     * 接客チャットお知らせ通知IF解析
     * @param action 呼び出し元アクション
     */
    fun parseChatWelcomeMessage(action: BaseAction) {
        // 接客チャットお知らせ通知レスポンスをパースして保存
        val data = action.getState(StateKey.DATA) as String
        // This response uses the shared CommonIFParser rather than IFParser.
        val parsedData = CommonIFParser.parseChatWelcomeMessage(data)
        IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(parsedData))
    }

    /**
     * news情報取得IF解析・保存
     * @param action 呼び出し元アクション
     */
    private fun parseReproGetNewsFeeds(action: BaseAction) {
        // news情報取得レスポンスをそのまま保存
        val data = action.getState(StateKey.DATA) as String
        // The body is stored as received, without parsing or re-serializing.
        IFDataProvider.saveIFData(action.actionName.rawValue, data)
    }

    /**
     * IF_0248もしくは最終更新日を更新するIFのレスポンス処理完了後か否かを判断する
     * @param action IFアクション
     */
    private fun canUpdateLastUpdateEndDate(action: BaseAction): Boolean {
        // For the 0826 general action, the date is updated unless the dispKb parameter is
        // APP2_WIDGET. Example: no param gives APP2_ALL, so the result is true.
        if (action.actionName == ActionName.GENERAL_ACTION
                && action.args["actionName"] == "OIFWBWII0826") {

            val param = DictionaryUtil.convertToStringMap(action.args["param"])
            val widgetDispKb = param?.get(If0248RequestWidgetdispkb.PARAM_NAME.rawValue)
                    ?: If0248RequestWidgetdispkb.APP2_ALL.rawValue

            // パラメータのdispKbがappli_002(ウィジェット)以外の場合、処理終了日時を更新
            return widgetDispKb != If0248RequestWidgetdispkb.APP2_WIDGET.rawValue
        } else if (action.actionName.isNeedUseCacheIFData()) {
            // Covers action names listed in general data under EXECUTE_BY_LAUNCH_ACTION_LIST. For
            // other general actions the checked name is GENERAL_ACTION's own rawValue.
            return true
        }

        // Any remaining action leaves the last-update end date unchanged.
        return false
    }

    /**
     * アプリ起動時に実行するAPIに該当するAPIを実行した際の情報を保存する。
     * www更新でパラメータの変更が必要な場合に利用する。
     * @param actionName API名
     */
    private fun saveActionInfoByWwwVerUp(actionName: String) {
        // The general-data list is split on commas with no trimming, so names must match entries
        // exactly.
        val exexuteByWwwVerUpActionList = ResourceManager.getGeneralData("EXECUTE_BY_WWW_VER_UP_IF_LIST").split(",")
        if (!exexuteByWwwVerUpActionList.contains(actionName)) {
            return
        }
        // The stored map goes from API name to www zip version. It is read, updated for this name
        // and saved back whole.
        val executedIfInfoByVerUp = CommonDataProvider.getExecutedIfInfoByVerUp()
        val wwwVersion = VersionDataProvider.getZipFileDetailVersion("www")
        executedIfInfoByVerUp[actionName] = wwwVersion
        CommonDataProvider.saveExecutedIfInfoByVerUp(executedIfInfoByVerUp)
    }

    /**
     * Like parseOpoAppPermission, this parses with the common parser, and null or non-String data
     * becomes an empty string.
     */
    fun parsePushManage(action: BaseAction) {
        val data = action.getState(StateKey.DATA) as? String
        val parsedData = IFParser.parseFaceCommon(data ?: "")
        IFDataProvider.saveIFData(action.actionName.rawValue, JSONUtil.toString(parsedData))
    }

    private fun parseGeneralAction(action: BaseAction) {
        // The lock on this object keeps concurrent general actions from interleaving the
        // read-modify-write of the executed-action list and the version map.
        synchronized(this) {
            // Missing or non-String args fall back to empty strings, and a missing param map to
            // null.
            val type = action.args["type"] as? String ?: ""
            val url = action.args["url"] as? String ?: ""
            val data = action.getState(StateKey.DATA) as? String ?: ""
            val param = DictionaryUtil.convertToStringMap(action.args["param"])

            // The 0826 response is saved under the IF_API_OIFWBWOI_0248 name.
            if (action.args["actionName"] == "OIFWBWII0826") {
                parse0248(
                        data,
                        ActionName.IF_API_OIFWBWOI_0248.rawValue,
                        param?.get(If0248RequestWidgetdispkb.PARAM_NAME.rawValue),
                        action
                )

            } else if (action.args["actionName"] == "IF_OIFWBMAA0013") {
                parse0013(data, action)

            } else {
                // Whether the body is JSON is decided from the type and url args; anything else
                // goes to the plain-data parser with the type.
                val parsedData = if (ResponseParser.isJsonContent(type, url)) {
                    IFParser.parseFaceCommon(data)
                } else {
                    // FaceからJSON以外のレスポンスがあるためそれを考慮する。
                    IFParser.parsePlainData(data, type)
                }
                // Without a String actionName, the parsed data is dropped and nothing is saved.
                val apiName = action.args["actionName"] as? String ?: return
                val ifKeyName = CommonUtil.convertApiNameToOldName(apiName)
                IFDataProvider.saveIFData(ifKeyName, JSONUtil.toString(parsedData))

                val executedActionByLaunchKey = "executedActionByLaunch"
                // The list is rebuilt as a set so each API name appears once. Its order is not
                // kept.
                val executedActionByLaunch = DataMapper.getArray(executedActionByLaunchKey)
                val setList = HashSet<Any?>(executedActionByLaunch ?: arrayListOf())
                setList.add(apiName)
                val map = hashMapOf<String, Any?>()
                map[executedActionByLaunchKey] = ArrayList(setList)
                DataMapper.saveData(map)
                // Applies only to names listed in EXECUTE_BY_WWW_VER_UP_IF_LIST.
                saveActionInfoByWwwVerUp(apiName)
            }
        }
    }

    private fun parse0013(data: String?, action: BaseAction) {
        // A null response returns at once, so no code is saved and the 0248 processing flag is not
        // cleared.
        data ?: return

        // IFのレスポンスを分解し、共通でパースする
        val splitDataMap = IFParser.split0013(data)

        // キャッシュ保存処理の準備
        val flowErrorCodes = FaceDataParseLogic.getFlowErrorCodes()
        // Collects the converted data of each saved entity by IF name, so the CUST_INF entry can
        // be read after the loop.
        var parsedDataMap = mutableMapOf<String, Any>()
        for ((ifName, parsedData) in splitDataMap) {
            // IF名からキャッシュ名を取得
            val apiName = CommonUtil.createIF0013KeyName(ifName)

            // フローエラー判定
            val faceErrorCode = FaceDataParseLogic.hasFaceError(parsedData, flowErrorCodes)
            // An entity with a flow error is tracked as an event labelled action_ifName_errorCode.
            // It is then skipped, so it is neither saved nor added to the collected map.
            if (faceErrorCode != null) {
                val eventInfo = AccessTotalEventInfo(AccessTotalEventType.GENERAL_API_ERROR)
                AccessTotalUtil.trackPage(
                        eventInfo.title,
                        "${eventInfo.action}_${ifName}_${faceErrorCode}",
                        eventInfo.label,
                        AppConst.AccessTotalType.CLICK,
                        null
                )
                continue
            }

            // Entities whose IF name yields an empty key name are neither cached nor collected.
            if (apiName.isNotEmpty()) {
                // エラーじゃない場合はusecaseに使用する値をキャッシュに保存(IF名→apiName)
                val convertedData = FaceDataParseLogic.convertIf0013Response(ifName, parsedData)
                // IFレスポンスを保存
                IFDataProvider.saveIFData(apiName, JSONUtil.toString(convertedData))

                // 解析したIFレスポンスをキャッシュに再登録
                val key = IFDataProvider.createIFKey(apiName, "pref_if_data")
                // Each saved entity is reloaded right away, so later entities in the same response
                // see the updated cache.
                DataMapper.loadIfData(key)

                parsedDataMap[ifName] = convertedData
            }
        }

        // custinfの処理
        val custInf = splitDataMap[FaceEntityName.CUST_INF.key] ?: mapOf<String, Any?>()
        // This is null when CUST_INF was skipped for a flow error, had no key name, or was absent,
        // while custInf above falls back to an empty map.
        val cachedCustInf = parsedDataMap[FaceEntityName.CUST_INF.key] as? Map<String, Any?>
        handle0013CustInf(custInf, cachedCustInf, action)
    }

    /**
     * The converted custInf decides the code check, and the raw parsed custInf feeds the
     * login-error check.
     */
    private fun handle0013CustInf(parsedCustInf: Map<String, Any?>,
                                  cachedCustInf: Map<String, Any?>?,
                                  action: BaseAction) {
        // 確認結果コードを解析する必要がある場合
        if (FaceDataParseLogic.shouldParseDscrRsl(cachedCustInf as Map<String, Any>?)) {
            // The converted data must be a HashMap for this cast, and a null code becomes an empty
            // string, which saveDscrRsl stores as INVALID_ID.
            val dscrRsl = MyauFaceDataParseLogic.getDscrRsl(cachedCustInf as HashMap<String, Any>) ?: ""
            saveDscrRsl(dscrRsl)

            // saveDscrRsl runs first, so the error check sees the merged stored code.
            val res = setErrorInfoFor0013DscrRsl(action, dscrRsl)
            if (res) {
                // IF_OIFWBWOI_0248 でもエラーになるため、落とす
                CommonDataProvider.clearIf0248ProcessingFlg()
                // When the code check sets an error, the login-error check is skipped, so that
                // error takes precedence.
                return
            }
        }

        // ログインエラー判定
        setErrorInfoFor0013LoginError(action, parsedCustInf)

        // IF_OIFWBWOI_0248 でもエラーになるため、落とす
        CommonDataProvider.clearIf0248ProcessingFlg()
    }
}

/** 起動時に通信せずキャッシュを利用するIF（汎用データ EXECUTE_BY_LAUNCH_ACTION_LIST）か */
private fun ActionName.isNeedUseCacheIFData(): Boolean =
    ResourceManager.getGeneralData("EXECUTE_BY_LAUNCH_ACTION_LIST").split(",").contains(rawValue)
