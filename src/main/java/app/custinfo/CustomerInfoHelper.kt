/*
 * Reads and adjusts the nested map trees of customer, contract, plan and usage data. Lookup
 * helpers pick one entry out of a list by auconid or applyTyp, and the error helpers walk the tree
 * to find message IDs that appear in an allowed list. loadDataCaches serves each data key from the
 * DataMapper memory store and, on a miss, parses IFDataProvider data and saves it back into
 * DataMapper, so later calls find it in memory. The remaining members are single-value checks on
 * contract fields or RemoteConfig flags, and normalizeByInfoType rewrites contract status codes in
 * place.
 */
package app.custinfo

import app.auth2.AppVersionUtils
import app.sela.status.AppConstants
import app.web.AppLog
import app.web.JsonResult
import app.web.JsonUtil
import app.web.JsonUtils
import app.config.RemoteConfig
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.util.DictionaryUtil

/**
 * Holds no state of its own. Members work on the maps passed in, or on DataMapper, IFDataProvider
 * and RemoteConfig.
 */
object CustomerInfoHelper {

    // ##############################################################
    // 処理名：利用者情報エラーマッピングレスポンス
    // 引数　：？／型／OSS顧客契約情報
    // 戻り値：？／型／OSS顧客契約情報
    // 処理　：
    //     利用者情報の契約ステータスが解約かつ状態コードがA25の場合
    //       -> A27に書き換え
    // ##############################################################
    private fun markCancelledContracts(data: MutableMap<String, Any?>): MutableMap<String, Any?> {

        // A missing or wrongly typed level returns data unchanged. Matching contract maps are
        // changed in place, so the caller's map is changed as well.
        val custBasicInf = data["custBasicInf"] as? MutableMap<String, Any?> ?: return data
        val contracts = custBasicInf["conListInf"] as? List<MutableMap<String, Any?>> ?: return data

        for (contract in contracts) {
            val consts = contract["conSts"] as? String
            val stsCd = contract["stsCd"] as? String

            // Only a contract that is both CANCEL and A25 is rewritten. For example, CANCEL with
            // A25 becomes CANCEL with A27, while CANCEL with any other code is left as it is.
            if (consts == AppConstants.ContractStatus.CANCEL.code && stsCd == AppConstants.StatusCode.A25.code) {
                contract["stsCd"] = AppConstants.StatusCode.A27.code
            }
        }
        return data
    }

    // ##############################################################
    // 処理名：利用者情報エラーコード検出
    // 引数　：データ／エラーコードリスト
    // 戻り値：あり：エラーコード値　なし：なし
    // ##############################################################
    private fun findErrorCode(resultList: Map<String, Any?>,
                              global_messageId_list: List<Any?>): String? {

        // Only the first element is followed at each level, errors[0].global[0].messageId, and any
        // missing or mistyped level gives null.
        val errorsArray = resultList["errors"] as? List<*> ?: return null
        val errorMap = errorsArray.firstOrNull() as Map<*, *>? ?: return null
        val globalArray = errorMap["global"] as? List<*> ?: return null
        val globalMap = globalArray.firstOrNull() as Map<*, *>? ?: return null
        val actualErrorCode = globalMap["messageId"] as? String ?: return null

        // The message ID is returned only if it also appears in the allowed list, so an unlisted
        // ID counts as no error.
        return global_messageId_list.firstOrNull { it as String == actualErrorCode } as String?
    }

    // ##############################################################
    // 処理名：エラーコード再帰収集
    // 引数　：データ／エラーコードリスト
    // 戻り値：あり：リスト（エラーコード）　なし：なし
    // 処理　：OSSレスポンスの深いネスト階層を探索して、
    //        "errors"キーを持つ辞書を全て見つけ、
    //        その中のエラーコードを収集する
    // ##############################################################
    private fun collectErrorCodes(data: Any?, global_messageId_list: List<Any?>): List<String> {
        val codes = mutableListOf<String>()

        // Walks lists and maps depth first and appends codes in the order they are reached;
        // findFirstErrorCode depends on this order when it takes the first one.
        when (data) {
            is List<*> -> {
                for (value in data) {
                    // Null list elements are skipped.
                    value?.let { codes.addAll(collectErrorCodes(it, global_messageId_list)) }
                }
            }
            is Map<*, *> -> {
                // A map with an errors key is not searched further, so errors nested below it are
                // never collected.
                val castedData = data as Map<String, Any?>
                // このMapがエラー情報を持っているかチェック
                if (castedData.containsKey("errors")) {
                    // エラー情報が含まれていれば、その場でコードを抽出するだけ
                    val errorCode = findErrorCode(castedData, global_messageId_list)
                    if (errorCode != null) {
                        // Each errors map adds at most one code, taken from its first global
                        // message.
                        codes.add(errorCode)
                    }
                } else {
                    // errorsキーがない場合は、再帰的に探索範囲を広げるだけ
                    for ((_, value) in castedData) {
                        // Scalar values are skipped; only maps and lists are searched.
                        if (value is Map<*, *> || value is List<*>) {
                            codes.addAll(collectErrorCodes(value, global_messageId_list))
                        }
                    }
                }
            }
            else -> { return emptyList() }
        }
        return codes
    }

    // ##############################################################
    // 処理名：AUユーザマッピング情報取得
    // 引数　：AUユーザ情報／auconid
    // 戻り値：AUユーザマッピング情報
    // ##############################################################
    fun findAuInfo(auConInfo: HashMap<String, Any?>,
                   auconid: String): HashMap<String, Any?>? {

        // Returns the first auInfLst entry whose auconid equals the argument. The result is null
        // when the key is missing, the value is not an ArrayList, or no entry matches. Entries
        // that are not HashMaps are compared as empty maps, so they never match.
        return auConInfo.get("auInfLst")?.let { arrayList ->
            val auInf = arrayList as? ArrayList<*>
            return auInf?.firstOrNull {
                val list = it as? HashMap<String, Any?> ?: hashMapOf()
                list["auconid"] == auconid
            }?.let {
                it as? HashMap<String, Any?> ?: hashMapOf()
            }
        }
    }

    // ##############################################################
    // 処理名：プラン情報返却（フィルター条件あり）
    // 引数　：プラン情報／コールバック
    // 戻り値：プラン情報（フィルター条件あり）
    // ##############################################################
    fun findSvInfoByApplyType(feeplnInf: HashMap<String, Any?>, callback: (Map<String, Any?>) -> Any?): Any? {
        // Only the first svInfLst entry with applyTyp "9" reaches the callback, and its result is
        // returned. Later matches are ignored. Null is returned when the list is missing or has no
        // such entry.
        var feeSvInf = feeplnInf["svInfLst"] as? List<Any?> ?: listOf()
        for (it in feeSvInf) {
            // Entries that are not HashMaps are skipped rather than failing the search.
            val item = it as? HashMap<String, Any?> ?: continue
            if(item["applyTyp"] == "9"){
                return callback.invoke(item)
            }
        }
        return null
    }

    // ##############################################################
    // 処理名：データ利用量情報取得
    // 引数　：データ利用量塔情報／auconid
    // 戻り値：データ利用量情報
    // ##############################################################
    fun findDataUseVlmInfo(dataUseVlmInf1month: HashMap<String, Any?>,
                           auconid: String): HashMap<String, Any?>? {

        // データ利用量情報の取り出し
        return dataUseVlmInf1month.get("dataUseVlmInfList")?.let {
            // Same first-match search on auconid as findAuInfo, here over dataUseVlmInfList.
            val auInf = it as? ArrayList<*>
            return auInf?.find {
                val list = it as? HashMap<String, Any?> ?: hashMapOf()
                list["auconid"] == auconid
            }?.let {
                it as? HashMap<String, Any?> ?: hashMapOf()
            }
        }
    }

    // ##############################################################
    // 処理名：カスタマイズメッセージID取得
    // 引数　：大域エラー情報
    // 戻り値：カスタマイズメッセージID
    // ##############################################################
    fun findGlobalMessageId(data: Map<String, Any?>): String? {

        // custBasicInf配下のerrors配下のglobal配下のmessageIdの値を取得
        return data.get("custBasicInf")?.let {
            // Each level must have an exact type: custBasicInf a Map, errors and global
            // ArrayLists. Any other shape, a missing key or a messageId that is not a String gives
            // null. Unlike findFirstErrorCode, only custBasicInf is read and no allowed-code
            // filter is applied.
            val custBasicInf =  it as? Map<String, Any?> ?: return null
            return custBasicInf.get("errors")?.let {
                val errors =  it as? ArrayList<Any?> ?: return null
                val first = errors.firstOrNull() as Map<String, Any?>? ?: return null
                return first.get("global")?.let {
                    val global =  it as? ArrayList<Any?> ?: return null
                    val globalArray0 = global.firstOrNull() as Map<String, Any?>?
                    return globalArray0?.get("messageId")?.let { messageId ->
                        when (val value = messageId) {
                            is String -> value
                            else -> null
                        }
                    }
                }
            }
        }
    }

    // ##############################################################
    // 処理名：契約プラン情報取得
    // 引数　：契約プラン情報／auconid
    // 戻り値：契約プラン情報
    // ##############################################################
    fun findFeeplnInfo(feeplnInf: HashMap<String, Any?>,
                       auconid: String): HashMap<String, Any?>? {

        // 契約プラン情報の取り出し
        return feeplnInf.get("feeplnInfLst")?.let {
            // Same first-match search on auconid, here over feeplnInfLst.
            val auInf = it as? ArrayList<*>
            return auInf?.find {
                val list = it as? HashMap<String, Any?> ?: hashMapOf()
                list["auconid"] == auconid
            }?.let {
                it as? HashMap<String, Any?> ?: hashMapOf()
            }
        }
    }

    // ##############################################################
    // 処理名：流量制限エラーコード取得
    // 引数　：リソースマネージャー
    // 戻り値：カンマで区切った流量制限エラーコードリスト
    // ##############################################################
    fun loadFlowLimitErrorCodes(
        resourceManager: RemoteConfig = RemoteConfig
    ): List<String> {
        // resourceManager defaults to the RemoteConfig object. The split does not trim, so "A,B"
        // gives [A, B] but "A, B" gives [A, " B"], and the second code will not match an untrimmed
        // code.
        val errorCodesString = resourceManager.getString("FLOW_LIMIT_ERROR_FACE_ERROR_CODE_LIST")
        // カンマ区切りでリストに変換
        return errorCodesString.split(",")
    }

    // ============================================================
    // 処理名：データ容量情報更新時刻取得
    // 引数　：なし
    // 戻り値：データ容量情報列 更新時刻
    // ============================================================
    fun getZanDataUpdateTime(): String {

        // データ容量情報のキー取得
        val zanDataCapacityInfKey = AppVersionUtils.buildEntityIfName(DataKey.ZAN_DATA_CAPACITY_INF.key)
        // データ容量情報列の更新時刻
        val updateTime = DataMapper.getString("$zanDataCapacityInfKey.updateTime")
        return updateTime ?: ""
    }

    // ============================================================
    // 処理名：データ容量情報取得
    // 引数　：データ容量情報／auconid
    // 戻り値：データ容量情報マッピング情報
    // ============================================================
    fun findZanDataCapacityInfo(zanDataCapctyInf: HashMap<String, Any?>, auConId: String?): HashMap<String, Any?> {
        // auConIdがnullの場合は空のHashMapを返す
        if (auConId == null) {
            // A null id gives an empty map instead of null. A missing list or no match below also
            // gives an empty map, so callers always get a non-null map.
            return hashMapOf()
        }
        // データ容量情報の取り出し
        return findEntryById(zanDataCapctyInf, "zanDataCapctyInfList", auConId) ?: hashMapOf()
    }

    // ============================================================
    // 処理名：カスタマイズメッセージID取得
    // 引数　：大域エラー情報／エラーコードリスト
    // 戻り値：カスタマイズメッセージID
    // ============================================================
    fun findFirstErrorCode(data: Map<String, Any?>, errorCodes: List<Any?>): String? {

        // Only codes in errorCodes are collected, so the result is the first allowed code in
        // traversal order, or null.
        val collectedCodesList = collectErrorCodes(data, errorCodes)

        // 最初の有効なエラーコードを返す
        return collectedCodesList.firstOrNull() as String?
    }

    // ============================================================
    // 処理名：法人利用判定
    // 引数　：顧客基本情報
    // 戻り値：法人利用の場合true
    // 処理　：顧客区分が法人かどうかを判定
    // ============================================================
    fun isHojinCustomer(custBasicInfo: HashMap<String, Any?>): Boolean {
        // A missing csDiv compares unequal and gives false.
        return custBasicInfo["csDiv"] == AppConstants.CustomerDivision.HOJIN.code
    }

    // ============================================================
    // 処理名：回線種別判定
    // 引数　：回線種別
    // 戻り値：対象の回線種別の場合true
    // 処理　：回線種別L、Aのみサポート
    // ============================================================
    fun isSupportedNwKbn(nwKbn: String): Boolean {
        // The match is exact and case-sensitive.
        return nwKbn == "L"
                || nwKbn == "A"
    }

    // ============================================================
    // 処理名：マルチスピードバッジ表示フラグ取得
    // 引数　：-
    // 戻り値：Boolean／マルチスピードバッジ表示フラグ
    // 処理　：RemoteConfigからMULTI_SPEED_REGULATION_BADGE_FLAGを取得
    // ============================================================
    fun isMultiSpeedBadgeEnabled(): Boolean {
        // Only the exact lowercase string "true" turns the badge on.
        return RemoteConfig.getString("MULTI_SPEED_REGULATION_BADGE_FLAG") == "true"
    }

    // ============================================================
    // 処理名：段階制プラン情報判定（再利用版）
    // 引数　：サービス情報（svInfLst/planListの一要素）
    // 戻り値：段階制プラン（ulPln="N" AND maxStepSu>=1）の場合true
    // 処理　：ulPln="N"かつmaxStepSu>=1の場合にtrueを返す
    // ============================================================
    private fun isSingleStepPlan(sv: HashMap<String, Any?>): Boolean {
        // Both values are read through toString, so a missing ulPln becomes "null" and fails the
        // check. A non-numeric maxStepSu counts as 0. For example, ulPln "N" with maxStepSu "2"
        // gives true, and "0" gives false.
        val ulPln = sv!!["ulPln"].toString()
        val maxStepSu = sv!!["maxStepSu"].toString().toIntOrNull() ?: 0
        return ulPln == "N" && maxStepSu >= 1
    }

    // ============================================================
    // 処理名：段階制プラン情報判定
    // 引数　：利用者情報（custInf）
    // 戻り値：段階制プラン（ulPln="N" AND maxStepSu>=1）の場合true
    // 処理　：applyTyp="9"のサービス情報を判定。ulPln="N"以外 または maxStepSu<1 は除外
    // ============================================================
    fun hasSingleStepSvInfo(custInf: HashMap<String, Any?>?): Boolean {
        if (custInf == null) return false
        // custInf itself is passed as the plan map, so svInfLst is read directly from it. The
        // first applyTyp "9" entry decides the result, and having no such entry gives false
        // through the null fallback.
        return findSvInfoByApplyType(custInf) { sv ->
            isSingleStepPlan(sv as HashMap<String, Any?>)
        } as Boolean? ?: false
    }

    // ============================================================
    // 処理名：idDscrkb有無判定
    // 引数　：データ
    // 戻り値：custBasicInfにidDscrkbが含まれる場合true
    // ============================================================
    fun hasIdDscrkb(data: Map<String, Any?>?): Boolean {
        val custInf = data?.get("custBasicInf") as? HashMap<String, Any?>
        // True only when custBasicInf is a HashMap that holds the key, even if the key's value is
        // null.
        return custInf?.containsKey("idDscrkb") == true
    }

    // ============================================================
    // 処理名：状態コード判定
    // 引数：状態コード
    // 戻り値：状態コードが空またはA25の場合 true
    // ============================================================
    fun isActiveStsCd(stsCd: String): Boolean =
        stsCd.isEmpty() || stsCd == AppConstants.StatusCode.A25.code

    // ============================================================
    // 処理名：au携帯回線判定
    // 引数：契約情報（接続クラス・状態コード）
    // 戻り値：au携帯回線かつ状態コードがA27でない場合 true
    // ============================================================
    fun needsAuPhoneReconnect(conInf: HashMap<String, Any?>): Boolean {
        // Contracts that are not AU_PHONE give false.
        if (conInf["conClf"] != AppConstants.ConnectionClass.AU_PHONE.code) return false
        // For an AU_PHONE contract, a missing stsCd counts as empty and gives true; only A27 gives
        // false.
        val stsCd = conInf["stsCd"] as? String ?: ""
        return stsCd != AppConstants.StatusCode.A27.code
    }

    // ============================================================
    // 処理名：各データキャッシュ読込
    //   - メモリ(LoginControlStore) 優先
    //   - 無ければ DB(JsonUtil) から復元し、メモリへ格納
    // 引数：取得対象のデータキー配列（省略時は全 DataKey）
    // 戻り値：キーごとの Map（取得できなかったキーは含まれない）
    // ============================================================
    fun loadDataCaches(dataKeys: Array<DataKey>? = null): HashMap<String, Any?> {
        var result = hashMapOf<String, Any?>()
        // With no argument, every DataKey is loaded.
        val caches = dataKeys ?: DataKey.values()
        caches.forEach { dataKey ->
            var keyString = AppVersionUtils.buildEntityIfName(dataKey.key)
            // The DataMapper lookup uses the versioned entity name, but the result map is keyed by
            // the plain dataKey.key.
            var dataCache = DataMapper.getDataMap(keyString)
            if(dataCache != null) {
                AppLog.log("loadFaceData:$keyString ロード済み")
                result[dataKey.key] = dataCache
            } else {
                // fetch data from DB
                var search = JsonUtil.parseToResult(IFDataProvider.getIFData(keyString))
                when {
                    // On a parse error nothing is saved and the key is left out of the result, so
                    // the next call reads IFDataProvider again.
                    search.result == JsonResult.PARSE_ERROR -> AppLog.log("loadFaceData:$keyString 新規データ取得 jsonError")
                    search.data is HashMap<*, *> -> {
                        var dataTable = search.data as HashMap<String, Any?>

                        // store to memory
                        DataMapper.saveData(keyString, dataTable)

                        AppLog.log("loadFaceData:$keyString DBからロードしたデータ取得")
                        result[dataKey.key] = dataTable
                    }
                    else -> {
                        // Any other data that is not a HashMap is saved to memory as an empty map.
                        // Later calls then find this empty map in DataMapper and do not read
                        // IFDataProvider again.
                        val dataTable = hashMapOf<String, Any?>()

                        // store to memory
                        DataMapper.saveData(keyString, dataTable)

                        AppLog.log("loadFaceData:$keyString 新規データ取得")
                        result[dataKey.key] = dataTable
                    }
                }
            }
        }
        return result
    }

    // ============================================================
    // 処理名：デイリー利用情報内容取得
    // 引数　：なし
    // 戻り値：デイリー利用情報内容
    // 処理　：loadDataCaches経由でデイリー利用情報内容を取得する。
    // ============================================================
    fun loadDailyUseInf(): HashMap<String, Any?> {
        val dataKeys = arrayOf(DataKey.DAILY_USE_INF)
        // A key left out of the result, for example after a parse error, or a value that is not a
        // HashMap becomes an empty map.
        return (loadDataCaches(dataKeys)
            .get(DataKey.DAILY_USE_INF.key)
                    as? HashMap<String, Any?> ?: hashMapOf())
    }

    // ============================================================
    // 処理名：データ情報内容検索メソッド
    // 引数　：データリスト／データID
    // 戻り値：データ内容
    // 処理　：データリストからIDが一致するデータを取得する。
    // ============================================================
    private fun findEntryById(
        dataList: HashMap<String, Any?>,
        listKey: String,
        targetId: String
    ): HashMap<String, Any?>? {

        // Returns the first entry in dataList[listKey] whose auconid equals targetId. The result
        // is null when the list is missing, is not an ArrayList, or has no match.
        val auInfList = dataList[listKey] as? ArrayList<*>
        return auInfList?.firstOrNull {
            (it as? HashMap<String, Any?> ?: hashMapOf())["auconid"] == targetId
        }?.let { it as? HashMap<String, Any?> ?: hashMapOf() }
    }

    // ============================================================
    // 処理名：電話番号順にソートする
    // 引数　：conInfLst:顧客基本契約情報/sortedList：OSSソート済みのテレ番リスト
    // 戻り値：ソート後の契約リスト
    // 処理：
    //     与えらレた電話番号の順で契約リストをソートする。
    // ============================================================
    fun sortByTelNo(
        conInfLst: java.util.ArrayList<Any?>,
        sortedList: java.util.ArrayList<Any?>
    ):java.util.ArrayList<Any?> {

        // sort conInfLst
        val comparator = compareBy<Any?> { sortedList.indexOf((it as? HashMap<*, *>)?.get("telNo")) }
        // A new list is returned, and conInfLst is not reordered.
        var sortedConLst = java.util.ArrayList(conInfLst.sortedWith(comparator))

        // back
        return sortedConLst
    }

    // ============================================================
    // 処理名：情報種別ごとの正規化処理
    // 引数　：infoType（DataKey）／original（元データMap）
    // 戻り値：正規化後のMap
    // 処理：
    //     1. 情報種別に応じて不整合・特殊条件を補正
    //     2. 利用者情報の場合、解約かつ状態コードA25の契約をA27に書き換え
    // ============================================================
    fun normalizeByInfoType(key: String, original: Map<String, Any?>): Map<String, Any?> {
        // Only the CUST_INF key is normalized. For that key, original must be a HashMap, and it is
        // changed in place and returned. Other keys get the same instance back unchanged.
        return when (key) {
            DataKey.CUST_INF.key -> {
                // 解約かつ状態コードA25の契約をA27に書き換える
                markCancelledContracts(original as HashMap<String, Any?>)
            }
            else -> original
        }
    }

    // ============================================================
    // 処理名：契約回線コードの摘出
    // 引数　：対象となるデータ情報
    // 戻り値：契約回線コード
    // 処理　：
    //     与えられたデータ情報より契約回線コードを返却する。
    // ============================================================
    fun resolveConCode(conInf: HashMap<String, Any?>): String {

        // A non-empty conCd is used directly.
        val conCode = conInf["conCd"] as? String ?: ""
        if (conCode.isNotEmpty()) {
            return conCode
        }

        // conCdが空の場合はエラー情報から取得
        val errorInfo = conInf["errorInfo"] as? HashMap<String, Any?>
        // Otherwise the first error item is used only if its name is conCd, and its value is
        // returned when it is a String. For example, an item with name conCd and value "X1" gives
        // "X1". In every other case the result is an empty string.
        val errorInfoList = DictionaryUtil.getErrorItems(errorInfo)
        val errorInfoRow = errorInfoList?.firstOrNull() as HashMap<String, Any?>?
        if (errorInfoRow?.get("name") as? String == "conCd") {
            val value = errorInfoRow?.get("value")
            return (value as? String) ?: ""
        }
        return ""
    }

}
