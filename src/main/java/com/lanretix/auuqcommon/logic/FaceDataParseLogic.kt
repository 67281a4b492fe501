/*
 * Loads IF0013 face entities into the in-memory DataMapper cache and answers questions about the
 * nested maps stored there. loadFaceData reads each entity from memory first, then from stored
 * JSON, and otherwise caches a new empty map. The getters and getUserCategory read the same
 * DataMapper keys, built by CommonUtil.createIF0013KeyName, so they see only data that has already
 * been stored under those keys. The other helpers are pure lookups over the response maps: they
 * find contract-specific entries by auconid, find the service entry whose applyTyp is "9", and
 * search for error messageIds.
 */
package com.lanretix.auuqcommon.logic

import com.lanretix.auuqcommon.action.ViewPartsAction
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.GeneralApiDataKeyUtil
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.DictionaryUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.ToJSONResult
import com.lanretix.auuqcommon.util.log

object FaceDataParseLogic {

    /**
     * FaceIFで取得するエンティティ群
     * IF:0013
     */
    fun loadFaceData(entities: Array<FaceEntityName>? = null) : HashMap<String, Any> {
        val apiDataKeyUtil = GeneralApiDataKeyUtil()
        // The flag picks the path: the per-entity cache path below, or a single
        // IFDataProvider.getOIFWBWOI0248 call whose map is returned as is.
        if (apiDataKeyUtil.isUseGeneralApiFor2408()) {
            // A null argument means every FaceEntityName value is loaded.
            val entityList = entities ?: FaceEntityName.values()

            val ret: HashMap<String, Any> = HashMap()

            for (entity in entityList) {
                // The cache key is derived from entity.key, but the returned map is keyed by the
                // plain entity.key.
                val key = CommonUtil.createIF0013KeyName(entity.key)

                val memoryData = DataMapper.getDataMap(key)
                // A cached map wins, and the stored JSON is not read again for that entity.
                if (memoryData != null) {
                    log("loadFaceData:$key ロード済み")
                    ret[entity.key] = memoryData
                    continue
                }

                // ここからDBから読み込み
                // あれば取得して返す
                // なければ新規メモリとDB保存して返す
                val jsonValue = IFDataProvider.getIFData(key)

                val callback = JSONUtil.toJSONMap(jsonValue)
                // On a parse error the entity is skipped entirely: it is absent from ret, nothing
                // is cached, and a later call tries again.
                if (callback.result == ToJSONResult.PARSE_ERROR) {
                    log("loadFaceData:$key 新規データ取得 jsonError")
                    continue
                }

                // Parsed data that is not a HashMap, such as a JSON array, is treated like no data
                // and replaced by a new empty map.
                val data = callback.data as? HashMap<String, Any>
                if (data == null) {
                    // 新規データ取得
                    val newData: HashMap<String, Any> = HashMap()
                    // Caching the empty map makes later calls take the memory branch instead of
                    // reading stored data again.
                    DataMapper.saveData(key, newData)
                    log("loadFaceData:$key 新規データ取得")
                    ret[entity.key] = newData
                } else {
                    // DBからデータ取得
                    DataMapper.saveData(key, data)
                    log("loadFaceData:$key DBからロードしたデータ取得")
                    ret[entity.key] = data
                }
            }

            return ret
        } else {
            return IFDataProvider.getOIFWBWOI0248()
        }
    }

    /**
     * 日次利用推移情報
     */
    fun loadFaceDataDailyUseInfo() : HashMap<String, Any> {
        val apiDataKeyUtil = GeneralApiDataKeyUtil()
        if (apiDataKeyUtil.isUseGeneralApiFor2408()) {
            // Going through loadFaceData reuses its memory-then-stored-data order for this one
            // entity.
            val ret = loadFaceData(arrayOf(FaceEntityName.DAILY_USE_INF))

            // An entry skipped by a parse error or not a map becomes an empty map, so callers
            // never get null.
            val data = (ret[FaceEntityName.DAILY_USE_INF.key] as? HashMap<String, Any>) ?: HashMap()
            return data
        } else {
            return IFDataProvider.getOIFWBWII0423()
        }
    }

    /**
     * DataMapper情報からAppAuIdを取得する
     *
     * @return AppAuId、取得できない場合は空文字
     */
    fun getAppAuId(): String {
        val key = CommonUtil.createIF0013KeyName(FaceEntityName.CUST_INF.key)
        // The lookup path appends custBasicInf.aliasAuid to the CUST_INF cache key, and a missing
        // value gives "".
        val appAuId: String? = DataMapper.getString("$key.custBasicInf.aliasAuid")
        return appAuId ?: ""
    }

    /**
     * DataMapper情報から利用可能データ容量情報の更新日時を取得する
     *
     * @return 更新日時、取得できない場合は空文字
     */
    fun getZanDataCapacityInfUpdateTime(): String {
        val key = CommonUtil.createIF0013KeyName(FaceEntityName.ZAN_DATA_CAPACITY_INF.key)

        val updateTime: String? = DataMapper.getString("$key.updateTime")
        return updateTime ?: ""
    }

    /**
     * ユーザカテゴリを取得する
     *
     * @return ユーザカテゴリ
     */
    fun getUserCategory(): String {
        val key = CommonUtil.createIF0013KeyName(FaceEntityName.CUST_INF.key)

        // Any missing level of customer data returns "4" before any contract is examined.
        val customInfo = DataMapper.getDataMap(key) ?: return "4"
        val custBasicInf = customInfo["custBasicInf"] as? HashMap<String, Any> ?: return "4"
        val conListInf = custBasicInf["conListInf"] as? ArrayList<Any> ?: return "4"

        var conListInfHashMap: ArrayList<HashMap<String, Any>> = ArrayList()
        // Items that are not maps become empty maps, which then fail the conClf filter below.
        conListInf.forEach { item ->
            @Suppress("UNCHECKED_CAST")
            conListInfHashMap.add(item as? HashMap<String, Any> ?: HashMap())
        }
        var conListInfFaceNameMap: ArrayList<HashMap<String, Any>> = ArrayList()

        // AUFACEの契約情報のみをフィルタ
        conListInfFaceNameMap = conListInfHashMap.filter{
            (it["conClf"] as? String ?: "") == AppConst.FaceConClfType.AU_FACE.rawValue
        } as ArrayList<HashMap<String, Any>>

        val feePlanKey = CommonUtil.createIF0013KeyName(FaceEntityName.FEE_PLAN_INF.key)
        // Without fee plan data, every contract's plan lookup fails, so no contract counts as a
        // new UI plan.
        val feePlanInf = DataMapper.getDataMap(feePlanKey) ?: HashMap()
        var conListInfFaceNameLeastOneHasNewUIMap = conListInfFaceNameMap.filter{
            isPlanForNewUI(it, feePlanInf)
        }
        // The csDiv check comes first, so any non-KOJIN customer is CORPORATION whatever its
        // plans. Otherwise, with 3 AU_FACE contracts: 0 new UI gives NO_NEW_UI_PLAN, 3 gives
        // ALL_NEW_UI_PLAN, and 2 gives LEAST_ONE_NEW_UI_PLAN. No AU_FACE contracts at all also
        // gives NO_NEW_UI_PLAN.
        return if ((custBasicInf["csDiv"] as? String ?: "") != AppConst.CustKb.KOJIN.rawValue) {
            // 個人以外
            AppConst.UserCategory.CORPORATION.rawValue
        } else if (conListInfFaceNameLeastOneHasNewUIMap.isEmpty()) {
            // AUFACEの契約に新UI表示可能プランが含まれていない
            AppConst.UserCategory.NO_NEW_UI_PLAN.rawValue
        } else if (conListInfFaceNameMap.size == conListInfFaceNameLeastOneHasNewUIMap.size) {
            // AUFACEの契約に新UI表示可能プラン以外が含まれていない
            AppConst.UserCategory.ALL_NEW_UI_PLAN.rawValue
        } else {
            // AUFACEの契約に新UI表示可能プランが一部含まれている
            AppConst.UserCategory.LEAST_ONE_NEW_UI_PLAN.rawValue
        }
    }

    /**
     * custBasicInfにidDscrkbが含まれる場合にtrueを返す
     */
    fun shouldParseDscrRsl(custInf: Map<String, Any>?): Boolean {
        val custBasicInf = custInf?.get("custBasicInf")
        val custBasicInfoHashMap = custBasicInf as? HashMap<*, *>
        // Only the presence of the key matters, so idDscrkb with any value, null included, gives
        // true. Input where custBasicInf is not a HashMap gives false.
        if (custBasicInfoHashMap != null && custBasicInfoHashMap.containsKey("idDscrkb")) {
            return true
        }
        return false
    }
    /**
     * 法人判定
     * @param custBasicInfo CustInfo -> custBasicInfo
     * @return 法人の場合はtrue, それ以外の場合はfalse
     */
    fun isCorporate(custBasicInfo: HashMap<*, *>): Boolean {
        // Equality is against the HOJIN raw value, so a missing or non-string csDiv gives false.
        return custBasicInfo["csDiv"]  == AppConst.CustKb.HOJIN.rawValue
    }

    /**
     * 契約番号のソート
     * @param conInfLst : ソート対象の配列
     * @param sortedList : ソート順
     * @return ソート後の配列
     */
    fun sortByTelNumbers(conInfLst: ArrayList<*>, sortedList: ArrayList<String>):ArrayList<*> {
        // Each item sorts by its telNo's index in sortedList. Unknown or missing telNo gets -1 and
        // goes first, and ties keep their input order. For sortedList [b, a] and items a, c, b,
        // the result is c, b, a.
        return ArrayList(
            conInfLst.sortedBy { item ->
                sortedList.indexOf((item as? HashMap<*, *>)?.get("telNo") as? String ?: "")
            }
        )
    }

    /**
     * すべてのユーザ
     * @param conInf CustInfo->custBasicInfo->conListInf HashMap
     * @return Boolean : AU電話番号かつstsCdがA27以外の場合はtrue, それ以外の場合はfalse
     */
    fun isValidAuTelNo(conInf: HashMap<*, *>): Boolean {
        // Contracts whose conClf is not AU_PHONE are rejected before stsCd is looked at.
        if (conInf["conClf"] != AppConst.If0013ConClfType.AU_PHONE.rawValue) {
            // au電話番号以外
            return false
        }

        // A missing stsCd becomes "" and so counts as valid. A27 is the only status rejected here.
        val stsCd = conInf["stsCd"] as? String ?: ""
        return stsCd != AppConst.StsCd.A27.rawValue
    }

    /**
     * すべてのユーザ
     * 契約番号を取得する。
     * List に conCd が存在しない場合、contractErrorsのnameがconCdの場合に取得する。
     *
     * @param conInf CustInfo -> custBasicInfo -> conListInf HashMap
     * @return String : 契約番号、取得できない場合は空文字
     */
    fun getAuConId(conInf: HashMap<*, *>): String {
        // A non-empty conCd is returned directly, and errorInfo is consulted only when it is
        // missing or empty.
        val conCd = conInf["conCd"] as? String ?: ""
        if (conCd.isNotEmpty()) {
            return conCd
        }

        // Only the first error item is checked. Its value is returned when its name is conCd, and
        // any other case gives "".
        val errorInfo = conInf["errorInfo"] as? HashMap<String, Any>
        val contractErrors = DictionaryUtil.getErrorItems(errorInfo)
        return contractErrors?.firstOrNull()
            ?.takeIf { it["name"] as? String == "conCd" }
            ?.get("value") as? String ?: ""
    }

    /**
     * すべてのユーザ
     * 表示可能なベースプランかどうかの判定
     * @param stsCd : プランの契約状態
     * @return 表示可能なプランの場合はtrue, それ以外はfalse
     */
    fun isShowablePlan(stsCd: String):Boolean {
        // An empty status counts as showable, like A25, and every other code does not.
        return if (stsCd.isEmpty() || stsCd == AppConst.StsCd.A25.rawValue) {
            true
        } else {
            false
        }
    }

    fun isPitattoPlan(feeplnInf: HashMap<*, *>?): Boolean {
        // ピタットプランの判定
        // 仕様: ベース内容情報(baseCtnInf)のfeePlanCdがPITATTOの対象プランコードに含まれる場合
        
        return feeplnInf?.let {
            // A null plan map, or no service entry with applyTyp "9", falls through to false.
            getCurrentMonthSvInf(it) { svInf ->
                val feePlanCd = (svInf["baseCtnInf"] as? HashMap<*, *>)?.get("feePlanCd") as? String ?: ""
                ViewPartsAction.getRestrictionList("PITATTO").contains(feePlanCd)
            }
        } ?: false
    }

    fun isLte(nwKbn: String): Boolean {
        // The match is exact and case-sensitive, so only "L" and "A" give true.
        return nwKbn == "L" || nwKbn == "A"
    }

    // ------------------------------------------------------------
    //region private(support)
    // ------------------------------------------------------------

    private fun isPlanForNewUI(conInf: HashMap<String, Any>, feeplnInf: HashMap<String, Any>): Boolean{
        // 契約状態コードが契約有効以外の場合は表示対象外
        val conSts = conInf["conSts"] as? String ?: ""
        // The checks run cheapest first: contract state, then A11, then the conCd plan lookup. Any
        // failure returns false before plan codes are read.
        if (conSts != AppConst.FaceConSts.IN_SERVICE.rawValue) {
            return false
        }
        // stsCdがA11の場合は新UI適用不可
        val stsCd = conInf["stsCd"] as? String ?: ""
        if (stsCd == AppConst.StsCd.A11.rawValue) {
            return false
        }
        val conCd = conInf["conCd"] as? String ?: return false
        val conPlanInf = getFeeplnInf(feeplnInf, conCd) ?: return false
        // A null result, when there is no current-month service, fails the == true check.
        return getCurrentMonthSvInf(conPlanInf) { svInf ->
            val feePlanCd = (svInf["baseCtnInf"] as? HashMap<*, *>)?.get("feePlanCd") as? String ?: ""
            getNewUIPlanCode().contains(feePlanCd)
        } == true
    }

    /**
     * 切り替え先リストのベースプランのプランコード一覧を取得
     * @return　プランコード一覧
     */
    internal fun getNewUIPlanCode(): ArrayList<String> {
        // TARGET_PLAN_LIST holds group names. Each name is looked up again as its own restriction
        // list, and all codes are flattened into one list, with duplicates kept.
        val targetPlanList = ViewPartsAction.getRestrictionList("TARGET_PLAN_LIST")

        // TARGET_PLAN_LISTでベースプラングループを取得し、各グループ名をキーに対象のプランコードを取得する
        val codeList: ArrayList<String> = arrayListOf()

        // ベースプラングループ基準でループ
        targetPlanList.forEach{
            val basePlanCodeList = ViewPartsAction.getRestrictionList(it)

            // そのベースプランの各プランコードを設定
            basePlanCodeList.forEach{ it2 ->
                codeList.add(it2)
            }
        }

        return codeList
    }

    /**
     * レスポンスデータより指定したauconidと一致する利用可能データ容量情報を配列から取得する。
     *
     * @param auconid 契約番号
     * @return HashMapを返す。存在しない場合は、HashMap()を返却する。
     */
    fun getZanDataCapctyInf(
        zanDataCapctyInf: HashMap<String, Any>, auconid: String?
    ): HashMap<String, Any> {
        // A null auconid returns an empty map without searching.
        auconid ?: return HashMap()

        return getInfoConCdMatched(
            zanDataCapctyInf, "zanDataCapctyInfList", auconid) ?: HashMap()
    }

    /**
     * レスポンスデータより指定したauconidと一致する契約プラン情報を配列から取得する。
     *
     * @param auconid 契約番号
     * @return [契約プラン情報,null]を返す。
     */
    fun getFeeplnInf(feeplnInf: HashMap<String, Any>, auconid: String): HashMap<String, Any>? {
        // Returns null when no entry in feeplnInfLst has a matching auconid.
        return getInfoConCdMatched(feeplnInf, "feeplnInfLst", auconid)
    }

    /**
     * レスポンスデータより指定したauconidと一致するレスポンスデータを配列から取得する。
     *
     * @param auconid 契約番号
     * @return [auConInfo,null]を返す。
     */
    fun getAuInfo(auConInfo: HashMap<String, Any>, auconid: String): HashMap<String, Any>? {
        return getInfoConCdMatched(auConInfo, "auInfLst", auconid)
    }

    /**
     * レスポンスデータより指定したauconidと一致するデータ利用量情報を配列から取得する。
     *
     * @param auconid 契約番号
     * @return [HashMap,null]を返す。
     */
    fun getDataUseVlmInf(
        dataUseVlmInf1month: HashMap<String, Any>, auconid: String
    )
            : HashMap<String, Any>? {
        return getInfoConCdMatched(dataUseVlmInf1month, "dataUseVlmInfList", auconid)
    }

    /**
     * レスポンスデータより指定したauconidと一致配列を取得する。
     *
     * @param conCd 契約番号
     * @return HashMap
     */
    private fun getInfoConCdMatched(
        data: HashMap<String, Any>, listKey: String, conCd: String
    ): HashMap<String, Any>? {
        // A missing list, or one that is not an ArrayList, gives null. Items that are not maps
        // become empty maps and never match, and the first entry whose auconid equals conCd is
        // returned.
        val dataList = data[listKey] as? ArrayList<*>
        dataList?.forEach { item ->
            @Suppress("UNCHECKED_CAST")
            val info = item as? HashMap<String, Any> ?: HashMap()
            if (info["auconid"] == conCd) {
                return info
            }
        }

        return null
    }

    /**
     * 当月のサービス情報(applyTyp == '9')に対してコールバック関数を実行する
     *
     * @param feeplnInf [HashMap] 判定の対象のHashMap
     * @param callback 当月のサービス情報に対して実行する関数
     * @return T ? 当月のサービス情報が存在しない場合はnull
     */
    fun <T> getCurrentMonthSvInf(feeplnInf: HashMap<*, *>, callback: (HashMap<*, *>) -> T)
            : T? {
        // svInfLstの中からapplyTypが'9'の最初のサービス情報を探す
        val svInfs = feeplnInf["svInfLst"] as? List<*> ?: listOf<Any>()
        // Only the first map with applyTyp "9" is passed to the callback, and its result is
        // returned even if null. Entries that are not maps are skipped.
        for (item in svInfs) {
            val svInf = item as? HashMap<*, *> ?: continue
            val applyTyp = svInf["applyTyp"] as? String ?: ""
            if (applyTyp == "9") {
                return callback(svInf)
            }
        }

        return null
    }

    //endregion

    /**
    * FACEエンドポイント内のcustBasicInfにエラーがある場合に
    * 最初のエラーコードを返します。
    *
    * @param data FACEエンドポイントのJSONレスポンス
    * @return エラーの場合はコードを、エラーがない場合はnull
    */
    fun getErrorCodeFromCustInf(data: Map<String, Any>): String? {
        // Follows custBasicInf, errors[0], global[0], messageId. A missing or mistyped step at any
        // level returns null.
        val custBasicInf = data["custBasicInf"] as? Map<String, Any> ?: return null
        val errors = custBasicInf["errors"] as? ArrayList<Map<String, Any>> ?: return null
        val firstError = errors.firstOrNull() ?: return null
        val globalErrors = firstError["global"] as? ArrayList<Map<String, Any>> ?: return null
        val firstGlobalError = globalErrors.firstOrNull() ?: return null
        return firstGlobalError["messageId"] as? String
    }

    fun convertIf0013Response(key: String, original: Map<String, Any>): Map<String, Any> {
        return when (key) {
            // Only the CUST_INF entity is transformed, and every other key passes through
            // unchanged.
            FaceEntityName.CUST_INF.key -> updateToCancelledContracts(original as HashMap<String, Any>)
            else -> original
        }
    }

    /**
     * 解約済みかつstsCdがA25の契約のstsCdをA27に更新します。
     * @param custInf The original IF data containing custBasicInf
     * @return Map<String, Any> with updated contract statuses
     */
    private fun updateToCancelledContracts(custInf: Map<String, Any>): Map<String, Any> {
        // The maps are changed in place, and the same custInf object is returned. A missing or
        // non-mutable structure returns the input untouched.
        val custBasicInf = custInf["custBasicInf"] as? MutableMap<String, Any> ?: return custInf

        val conListInf = custBasicInf["conListInf"] as? List<MutableMap<String, Any>> ?: return custInf
        for (contract in conListInf) {
            val conSts = contract["conSts"] as? String
            val stsCd = contract["stsCd"] as? String

            // Check if the contract needs to be updated
            if (conSts == AppConst.ConSts.CANCEL.rawValue &&
                stsCd == AppConst.StsCd.A25.rawValue
            ) {
                // Update the stsCd to A27
                contract["stsCd"] = AppConst.StsCd.A27.rawValue
            }
        }
        return custInf
    }

    // FACE利用制限関連
    fun getFlowErrorCodes(resourceManager: ResourceManager = ResourceManager): List<String> {
        val codeString = resourceManager.getGeneralData(
            "FLOW_LIMIT_ERROR_FACE_ERROR_CODE_LIST"
        )
        // The string is split on commas without trimming, so spaces stay part of each code. An
        // empty string yields a list of one empty string.
        return codeString.split(",")
    }

    fun hasFaceError(data: Map<String, Any>, errorCodes: List<String>): String? {
        // Returns the first match in traversal order, or null when nothing matches.
        return findFaceErrors(data, errorCodes).firstOrNull()
    }

    /**
     * Lists and maps are descended recursively, and scalars at the top level produce nothing.
     */
    private fun findFaceErrors(data: Any, errorCodes: List<String>): List<String> {
        val matchedCode = mutableListOf<String>()
        when (data) {
            // 配列が存在した場合、すべて確認
            is List<*> -> {
                data.forEach {
                    if (it != null) {
                        val result = findFaceErrors(it, errorCodes)
                        matchedCode.addAll(result)
                    }
                }
            }
            is Map<*, *> -> {
                // 先にKeyのerrorsが存在した場合、MessageIdが含まれていないかを確認
                if (data.containsKey("errors")) {
                    val mes = findFaceError(data, errorCodes)
                    mes?.let {
                        matchedCode.add(mes)
                    }
                } else {
                    val values = data.values
                    for (value in values) {
                        // MapまたはListの場合は再帰的に探索する
                        if (value is Map<*, *> || value is List<*>) {
                            val result = findFaceErrors(value, errorCodes)
                            matchedCode.addAll(result)
                        }
                    }
                }
            }
        }
        return matchedCode
    }

    private fun findFaceError(data: Map<*, *>, errorCodes: List<String>): String? {
        // Only the first error's first global entry is read. Its messageId is returned only when
        // it appears in errorCodes.
        val errors = data["errors"] as? List<Map<*, *>>
        val firstError = errors?.firstOrNull()
        val globals = firstError?.get("global") as? List<Map<*, *>>
        val firsGlobal = globals?.firstOrNull()
        val messageId = firsGlobal?.get("messageId") as? String

        return messageId?.let {
            errorCodes.find { code -> code == messageId }
        }
    }
}
