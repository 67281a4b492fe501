/*
 * Turns cached API responses, read through DataMapper by response ID and dotted path, into display
 * strings for analytics custom dimensions. Most numeric values are sorted into labelled ranges by
 * getFromToData using the four range tables. getHomeCustomDimensionParams evaluates the getters at
 * once into a numbered map, while SendParameters.getContent pairs one getter with a key, a label
 * and per-destination flags for Repro and Firebase. Per-line values come from getAuConInfList.
 * Service flags come from parseMenu, which merges both contract responses into the menu control
 * map and may save a with-home entry back into DataMapper.
 */
package com.lanretix.cs.common.apputil

import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.const_.AppConst.ConClfType
import com.lanretix.auuqcommon.const_.AppConst.ContractType
import com.lanretix.auuqcommon.const_.AppConst.MyauTrafficDataType
import com.lanretix.auuqcommon.const_.AppConst.StsCd
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.DeviceUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.common.logic.parser.IFParser

class CustomDimensionUtil {
    companion object {

        /**
         * Range table for prepaid balance, Ponta points and the market-limited points.
         * getFromToData takes the first row with from <= value <= to, so a shared boundary falls
         * into the earlier row: 300.0 gives "0~300", and 300.5 gives "301~600". The last row is a
         * sentinel whose to (100000.0) and toVal set the overflow label, so 150000.0 yields
         * "100001以上". The rows before it cover 0 to 100000 without gaps.
         */
        val pointList: ArrayList<HashMap<String, Any >> = arrayListOf(
            hashMapOf("from" to 0.0, "to" to 300.0, "fromVal" to "0", "toVal" to "300"),
            hashMapOf("from" to 300.0, "to" to 600.0, "fromVal" to "301", "toVal" to "600"),
            hashMapOf("from" to 600.0, "to" to 900.0, "fromVal" to "601", "toVal" to "900"),
            hashMapOf("from" to 900.0, "to" to 1200.0, "fromVal" to "901", "toVal" to "1200"),
            hashMapOf("from" to 1200.0, "to" to 1500.0, "fromVal" to "1201", "toVal" to "1500"),
            hashMapOf("from" to 1500.0, "to" to 1800.0, "fromVal" to "1501", "toVal" to "1800"),
            hashMapOf("from" to 1800.0, "to" to 2100.0, "fromVal" to "1801", "toVal" to "2100"),
            hashMapOf("from" to 2100.0, "to" to 2400.0, "fromVal" to "2101", "toVal" to "2400"),
            hashMapOf("from" to 2400.0, "to" to 2700.0, "fromVal" to "2401", "toVal" to "2700"),
            hashMapOf("from" to 2700.0, "to" to 3000.0, "fromVal" to "2701", "toVal" to "3000"),
            hashMapOf("from" to 3000.0, "to" to 4000.0, "fromVal" to "3001", "toVal" to "4000"),
            hashMapOf("from" to 4000.0, "to" to 5000.0, "fromVal" to "4001", "toVal" to "5000"),
            hashMapOf("from" to 5000.0, "to" to 6000.0, "fromVal" to "5001", "toVal" to "6000"),
            hashMapOf("from" to 6000.0, "to" to 7000.0, "fromVal" to "6001", "toVal" to "7000"),
            hashMapOf("from" to 7000.0, "to" to 8000.0, "fromVal" to "7001", "toVal" to "8000"),
            hashMapOf("from" to 8000.0, "to" to 9000.0, "fromVal" to "8001", "toVal" to "9000"),
            hashMapOf("from" to 9000.0, "to" to 10000.0, "fromVal" to "9001", "toVal" to "10000"),
            hashMapOf("from" to 10000.0, "to" to 20000.0, "fromVal" to "10001", "toVal" to "20000"),
            hashMapOf("from" to 20000.0, "to" to 30000.0, "fromVal" to "20001", "toVal" to "30000"),
            hashMapOf("from" to 30000.0, "to" to 40000.0, "fromVal" to "30001", "toVal" to "40000"),
            hashMapOf("from" to 40000.0, "to" to 50000.0, "fromVal" to "40001", "toVal" to "50000"),
            hashMapOf("from" to 50000.0, "to" to 60000.0, "fromVal" to "50001", "toVal" to "60000"),
            hashMapOf("from" to 60000.0, "to" to 70000.0, "fromVal" to "60001", "toVal" to "70000"),
            hashMapOf("from" to 70000.0, "to" to 80000.0, "fromVal" to "70001", "toVal" to "80000"),
            hashMapOf("from" to 80000.0, "to" to 90000.0, "fromVal" to "80001", "toVal" to "90000"),
            hashMapOf("from" to 90000.0, "to" to 100000.0, "fromVal" to "90001", "toVal" to "100000"),
            hashMapOf("from" to 0.0, "to" to 100000.0, "fromVal" to "", "toVal" to "100001")
        )
        /**
         * Range table for credit usage and billing amounts, read the same way as pointList. 1500.0
         * falls in the 1000.0–2000.0 row and shows "1001~2000", and anything above 100000.0 shows
         * "100001以上". The rows cover 0 to 100000 without gaps, so the last row matters only for
         * its to and toVal.
         */
        private val billList: ArrayList<HashMap<String, Any>> = arrayListOf(
            hashMapOf("from" to 0.0, "to" to 1000.0, "fromVal" to "0", "toVal" to "1000"),
            hashMapOf("from" to 1000.0, "to" to 2000.0, "fromVal" to "1001", "toVal" to "2000"),
            hashMapOf("from" to 2000.0, "to" to 3000.0, "fromVal" to "2001", "toVal" to "3000"),
            hashMapOf("from" to 3000.0, "to" to 4000.0, "fromVal" to "3001", "toVal" to "4000"),
            hashMapOf("from" to 4000.0, "to" to 5000.0, "fromVal" to "4001", "toVal" to "5000"),
            hashMapOf("from" to 5000.0, "to" to 6000.0, "fromVal" to "5001", "toVal" to "6000"),
            hashMapOf("from" to 6000.0, "to" to 7000.0, "fromVal" to "6001", "toVal" to "7000"),
            hashMapOf("from" to 7000.0, "to" to 8000.0, "fromVal" to "7001", "toVal" to "8000"),
            hashMapOf("from" to 8000.0, "to" to 9000.0, "fromVal" to "8001", "toVal" to "9000"),
            hashMapOf("from" to 9000.0, "to" to 10000.0, "fromVal" to "9001", "toVal" to "10000"),
            hashMapOf("from" to 10000.0, "to" to 20000.0, "fromVal" to "10001", "toVal" to "20000"),
            hashMapOf("from" to 20000.0, "to" to 30000.0, "fromVal" to "20001", "toVal" to "30000"),
            hashMapOf("from" to 30000.0, "to" to 40000.0, "fromVal" to "30001", "toVal" to "40000"),
            hashMapOf("from" to 40000.0, "to" to 50000.0, "fromVal" to "40001", "toVal" to "50000"),
            hashMapOf("from" to 50000.0, "to" to 60000.0, "fromVal" to "50001", "toVal" to "60000"),
            hashMapOf("from" to 60000.0, "to" to 70000.0, "fromVal" to "60001", "toVal" to "70000"),
            hashMapOf("from" to 70000.0, "to" to 80000.0, "fromVal" to "70001", "toVal" to "80000"),
            hashMapOf("from" to 80000.0, "to" to 90000.0, "fromVal" to "80001", "toVal" to "90000"),
            hashMapOf("from" to 90000.0, "to" to 100000.0, "fromVal" to "90001", "toVal" to "100000"),
            hashMapOf("from" to 0.0, "to" to 100000.0, "fromVal" to "", "toVal" to "100001")
        )
        /**
         * Range table for remaining data and data usage, whose rows also carry fromUnit and
         * toUnit; getFromToData appends these only when both are strings. 0.5 gives "301M~600M",
         * 0.8 gives "601M~1.0G" and 1.5 gives "1.1G~2.0G". 35.0 exceeds the sentinel's to of 30.0
         * and gives "30.1G以上". The sentinel's from is an Int, so the as? Double cast in the scan
         * fails on that row and ends the loop.
         */
        private val dataList: ArrayList<HashMap<String, Any>> = arrayListOf(
            hashMapOf("from" to 0.0, "to" to 0.3, "fromVal" to "0", "toVal" to "300","fromUnit" to "","toUnit" to "M"),
            hashMapOf("from" to 0.3, "to" to 0.6, "fromVal" to "301", "toVal" to "600","fromUnit" to "M","toUnit" to "M"),
            hashMapOf("from" to 0.6, "to" to 1.0, "fromVal" to "601", "toVal" to "1.0","fromUnit" to "M","toUnit" to "G"),
            hashMapOf("from" to 1.0, "to" to 2.0, "fromVal" to "1.1", "toVal" to "2.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 2.0, "to" to 3.0, "fromVal" to "2.1", "toVal" to "3.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 3.0, "to" to 5.0, "fromVal" to "3.1", "toVal" to "5.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 5.0, "to" to 8.0, "fromVal" to "5.1", "toVal" to "8.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 8.0, "to" to 10.0, "fromVal" to "8.1", "toVal" to "10.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 10.0, "to" to 13.0, "fromVal" to "10.1", "toVal" to "13.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 13.0, "to" to 20.0, "fromVal" to "13.1", "toVal" to "20.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 20.0, "to" to 30.0, "fromVal" to "20.1", "toVal" to "30.0","fromUnit" to "G","toUnit" to "G"),
            hashMapOf("from" to 0, "to" to 30.0, "fromVal" to "", "toVal" to "30.1","fromUnit" to "","toUnit" to "G")
        )
        /**
         * Range table for the next-month total score used by getNxtmTotalScore. The numeric bounds
         * sit one below the start of each label, so 49.0 matches the first row ("0~49") and 49.5
         * the second ("50~99"). Anything above 899.0, including 899.5, becomes "900以上".
         */
        val scoreList: ArrayList<HashMap<String, Any >> = arrayListOf(
            hashMapOf("from" to 0.0, "to" to 49.0, "fromVal" to "0", "toVal" to "49"),
            hashMapOf("from" to 49.0, "to" to 99.0, "fromVal" to "50", "toVal" to "99"),
            hashMapOf("from" to 99.0, "to" to 149.0, "fromVal" to "100", "toVal" to "149"),
            hashMapOf("from" to 149.0, "to" to 199.0, "fromVal" to "150", "toVal" to "199"),
            hashMapOf("from" to 199.0, "to" to 249.0, "fromVal" to "200", "toVal" to "249"),
            hashMapOf("from" to 249.0, "to" to 299.0, "fromVal" to "250", "toVal" to "299"),
            hashMapOf("from" to 299.0, "to" to 349.0, "fromVal" to "300", "toVal" to "349"),
            hashMapOf("from" to 349.0, "to" to 399.0, "fromVal" to "350", "toVal" to "399"),
            hashMapOf("from" to 399.0, "to" to 449.0, "fromVal" to "400", "toVal" to "449"),
            hashMapOf("from" to 449.0, "to" to 499.0, "fromVal" to "450", "toVal" to "499"),
            hashMapOf("from" to 499.0, "to" to 549.0, "fromVal" to "500", "toVal" to "549"),
            hashMapOf("from" to 549.0, "to" to 599.0, "fromVal" to "550", "toVal" to "599"),
            hashMapOf("from" to 599.0, "to" to 649.0, "fromVal" to "600", "toVal" to "649"),
            hashMapOf("from" to 649.0, "to" to 699.0, "fromVal" to "650", "toVal" to "699"),
            hashMapOf("from" to 699.0, "to" to 749.0, "fromVal" to "700", "toVal" to "749"),
            hashMapOf("from" to 749.0, "to" to 799.0, "fromVal" to "750", "toVal" to "799"),
            hashMapOf("from" to 799.0, "to" to 849.0, "fromVal" to "800", "toVal" to "849"),
            hashMapOf("from" to 849.0, "to" to 899.0, "fromVal" to "850", "toVal" to "899"),
            hashMapOf("from" to 0.0, "to" to 899.0, "fromVal" to "", "toVal" to "900")
        )
        const val DYNAMIC_LAYOUT_VALUE_INVALID_DATA = "--"

        /**
         * The integer keys are the dimension numbers given in the getters' doc comments. Every
         * getter runs immediately in this order, so the five per-line getters each call
         * getAuConInfList and parse the telecom data again. getServiceContractStatus runs
         * parseMenu, which can save withHomeInfo into DataMapper as a side effect. The finished
         * map is logged before it is returned.
         */
        fun getHomeCustomDimensionParams(): HashMap<Int, String> {
            val dimensionParams = HashMap<Int, String>()
            dimensionParams[1] = getBatchExist()
            dimensionParams[2] = getFetchNotificationSetting()
            dimensionParams[4] = getUnreadNotifications()
            dimensionParams[5] = getPlanName()
            dimensionParams[6] = getZandataCapacityRank()
            dimensionParams[8] = getServiceContractStatus()
            dimensionParams[9] = getCreditUsingExpenseRank()
            dimensionParams[10] = getPrepaidBalanceRank()
            dimensionParams[11] = getBillAmountRank()
            dimensionParams[13] = getPointRank()
            dimensionParams[15] = getWowSuperPointRank()
            dimensionParams[19] = getAuContractTerm()
            dimensionParams[20] = getAuDeviceContractTerm()
            dimensionParams[34] = getTrafficUsage()
            dimensionParams[35] = getModel()
            dimensionParams[37] = AccessTotalUtil.getMeasureMngNum()
            dimensionParams[38] = AccessTotalUtil.accessTotal.getLastUpdateDt()
            dimensionParams[47] = getDeviceNotification()
            log("getCustomDimensionParams:${dimensionParams}",tag = "GAP カスタムディメンジョン")
            return dimensionParams
        }

        /**
         * 1.アプリアイコンバッチ有無
         * パラメータ：
         * |icon_badge|アプリアイコンバッチ有無|
         * <p>
         * チャットの未読メッセージが1件以上あれば"true"
         */
        private fun getBatchExist(): String {
            // A null count and a count of 0 both end as "false"; any count of 1 or more gives
            // "true".
            val chatUnreadMessage = CommonDataProvider.getChatUnreadMessage()
            val unreadMessage = chatUnreadMessage != null &&
                    chatUnreadMessage >= 1
            return if (unreadMessage) {
                "true"
            }else{
                "false"
            }
        }

        /**
         * 2.フェッチ通知受信設定
         * パラメータ：
         * |notification_setting|フェッチ通知受信設定|
         * <p>
         * お知らせ受信フラグが"1"ならON、それ以外はOFF
         */
        fun getFetchNotificationSetting(): String {
            // Only the exact string "1" turns the setting on; any other value yields the OFF
            // label. The leading label text is part of the returned string in both cases.
            return "あなたへのお知らせを受け取る:${
                if (IFDataProvider.getNewsReceiveFlg() == "1") {
                    "ON"
                }else{
                    "OFF"
                }

            }"
        }

        /**
         * 4.あなたへのお知らせ未読件数
         * パラメータ：
         * |notification_unread|あなたへのお知らせ未読件数|
         * <p>
         * 件数が空の場合は「なし」
         */
        fun getUnreadNotifications(): String {
            var unreadNotificationCount = CommonDataProvider.getUnreadNotificationCount()
            // The provider's string is passed through unchanged and only an empty string is
            // replaced, so "0" stays "0".
            unreadNotificationCount = unreadNotificationCount.ifEmpty { "なし" }
            return unreadNotificationCount
        }

        /**
         * 5.データ契約プラン名称
         * パラメータ：
         * |data_plan|データ契約プラン名称|
         */
        fun getPlanName(): String {
            var planString = ""
            // A null list, meaning no telecom data or no trafficDataList, returns "なし" at once. An
            // empty list also ends as "なし" through the isEmpty check after the loop.
            val dataList = getAuConInfList() ?: return "なし"
            var index = 0
            // The index counts only lines that have a String planName. With three lines where the
            // middle one has no name, the first and third lines become au1 and au2.
            // addDelimiterIfNeeded is applied to the accumulated string before each entry is
            // appended.
            for (data in dataList) {
                (data["planName"] as? String)?.let {
                    index++
                    planString = StringUtil.addDelimiterIfNeeded(planString)
                    planString += "au${index}:$it"
                }
            }
            planString = if (StringUtil.isEmpty(planString)) "なし" else planString
            return planString
        }

        /**
         * 6.残データ容量階級区分
         * パラメータ：
         * |remain_data|残データ容量階級区分|
         */
        fun getZandataCapacityRank(): String {
            var dataString = ""
            val auConInfList = getAuConInfList() ?: return "なし"
            var index = 0
            for (data in auConInfList) {
                // Lines without a String type, or whose type is neither DCOP nor PITATTO, are
                // skipped and do not advance the index, so LTE, PACKET and UNLIMITED lines never
                // appear here.
                val type = data["type"] as? String ?: continue
                if (type != MyauTrafficDataType.DCOP.rawValue && type != MyauTrafficDataType.PITATTO.rawValue) {
                    continue
                }
                val value = data["value"] as? String ?: continue
                // Each included line has three outcomes. An empty value gives "なし", a non-numeric
                // value keeps "-", and a number is bucketed with dataList, so "2.5" becomes
                // "2.1G~3.0G". A line whose value is missing or not a String is skipped entirely.
                var content = "-"
                if (value.isNotEmpty()) {
                    val valuevalue = value.toDoubleOrNull()
                    if (valuevalue != null){
                        content = getFromToData(dataList,valuevalue)
                    }
                }else{
                    content = "なし"
                }
                index++
                dataString = StringUtil.addDelimiterIfNeeded(dataString)
                dataString += "au${index}:${content}"
            }
            dataString = if (StringUtil.isEmpty(dataString)) "なし" else dataString
            return dataString
        }

        /**
         * 8.サービス契約状況
         * <p>
         * 契約種別の並び順で「種別：値」を連結する
         */
        fun getServiceContractStatus(): String {
            var dpStr = ""
            // The dictionary keys are ContractType constant names such as "AU" or "LOAN", which
            // ContractType.valueOf resolves. A key with no matching constant makes valueOf throw
            // IllegalArgumentException.
            val serviceContractDict = getServiceContractStatusDict()
            if (serviceContractDict != null){
                // Rows are re-keyed by each type's sortValue so that toSortedMap emits them in
                // ascending sort order rather than in HashMap order. Each sortValue holds one row.
                val dpDict = HashMap<Int,Pair<String,String>>()
                for ((key,value) in serviceContractDict){
                    val type = ContractType.valueOf(key)
                    dpDict[type.sortValue()] = Pair(type.rawValue,value)
                }
                dpDict.toSortedMap().forEach { (_, value) ->
                    dpStr = StringUtil.addDelimiterIfNeeded(dpStr)
                    val _type = value.first
                    val _value = value.second
                    // Counts for loans, life insurance and damage insurance get the 件 suffix;
                    // every other type shows its flag or count as is. A LOAN row with value 2
                    // renders as its rawValue followed by "：2件".
                    dpStr += if ((_type == ContractType.LOAN.rawValue||_type == ContractType.INSURANCE.rawValue||_type == ContractType.DMGINSURANCE.rawValue)){
                        "${_type}：${_value}件"
                    }else{
                        "${_type}：${_value}"
                    }
                }
                log(dpStr)
            }else{
                // A null dictionary means one of the two responses, or its entity map, is missing
                // or empty.
                dpStr = "なし"
                log(dpStr)
            }
            return dpStr
        }

        // 契約種別ごとの契約状況（件数・表示フラグ）をまとめる
        private fun getServiceContractStatusDict(): HashMap<String, String>?{
            // Returns null unless the 0248 and 0360 responses are both present and their entity
            // maps are non-empty. Each key of the returned dictionary is later read as a
            // ContractType name. dpStr mirrors the dictionary as readable text and is used only by
            // the log call at the end.
            val demdEntityMap = DataMapper.getDataMap("OIFWBWOI0248") ?: HashMap()
            if (demdEntityMap.isEmpty()){return null}
            val contractInfo = demdEntityMap["useStaGetDemdResEntity"] as? HashMap<String, Any> ?: HashMap()
            if (contractInfo.isEmpty()){return null}
            val conCntntInfo = DataMapper.getDataMap("OIFWBWOI0360") ?: HashMap()
            if (conCntntInfo.isEmpty()){return null}
            val conCntntRefResEntity = conCntntInfo["conCntntRefResEntity"] as? HashMap<String, Any> ?: HashMap()
            if (conCntntRefResEntity.isEmpty()){return null}
            var dpStr = ""
            val dpDict = HashMap<String,String>()
            // The au, BBC and denki counts are nested. conClfNum2 is read only when conClfNum1
            // exists, and conClfNum3 only when conClfNum2 exists, so a denki count is never
            // recorded on its own.
            contractInfo["conClfNum1"]?.let{
                dpStr += "au：$it"
                dpDict["AU"] = "$it"
                contractInfo["conClfNum2"]?.let{ bbcNum ->
                    dpStr += ",bbc：$bbcNum"
                    dpDict["BBC"] = "$bbcNum"
                    contractInfo["conClfNum3"]?.let{ denkiNum ->
                        dpStr += ",でんき：$denkiNum"
                        dpDict["DENKI"] = "$denkiNum"
                    }
                }
            }
            // The 0360 entity was checked above, so parseMenu rewrites entertainmentInfo and the
            // three contract counts from the current responses before they are read here.
            val menuInfo = parseMenu()
            (menuInfo["entertainmentInfo"] as? HashMap<String,Any?>)?.let{
                // auSmartPassMemClf is written only for an active Smart Pass membership, so its
                // absence sets SMAPASS to "0". Each of the four pass flags below also falls back
                // to "0" when its pass map is missing or its showFlg is not a String.
                dpStr += ",スマパス：${(it["auSmartPassMemClf"] as? String) ?: "0"}"
                dpDict["SMAPASS"] = (it["auSmartPassMemClf"] as? String) ?: "0"
                (it["videoPassInfo"] as? HashMap<String, String?>)?.let { it1 ->
                    dpStr += ",TELASA：${(it1["showFlg"] as? String) ?: "0"}"
                    dpDict["VIDEOPASS"] = (it1["showFlg"] as? String) ?: "0"
                } ?: run {
                    dpStr += ",TELASA：0"
                    dpDict["VIDEOPASS"] = "0"
                }
                (it["musicPassInfo"] as? HashMap<String, String?>)?.let { it1 ->
                    dpStr += ",うたパス：${(it1["showFlg"] as? String) ?: "0"}"
                    dpDict["UTAPASS"] = (it1["showFlg"] as? String) ?: "0"
                } ?: run {
                    dpStr += ",うたパス：0"
                    dpDict["UTAPASS"] = "0"
                }
                (it["bookPassInfo"] as? HashMap<String, String?>)?.let { it1 ->
                    dpStr += ",ブックパス：${(it1["showFlg"] as? String) ?: "0"}"
                    dpDict["BOOKPASS"] = (it1["showFlg"] as? String) ?: "0"
                } ?: run {
                    dpStr += ",ブックパス：0"
                    dpDict["BOOKPASS"] = "0"
                }
                (it["disneyPassInfo"] as? HashMap<String, String?>)?.let { it1 ->
                    dpStr += ",ディズニーパス：${(it1["showFlg"] as? String) ?: "0"}"
                    dpDict["DISNEYPASS"] = (it1["showFlg"] as? String) ?: "0"
                } ?: run {
                    dpStr += ",ディズニーパス：0"
                    dpDict["DISNEYPASS"] = "0"
                }
            }
            (menuInfo["loanCount"] as? Int)?.let {
                // menuLoanInfo and its siblings store these counts as Int, which the as? Int casts
                // match. These three keys are the ones getServiceContractStatus suffixes with 件.
                dpStr += ",ローン：$it"
                dpDict["LOAN"] = "$it"
            }
            (menuInfo["insuranceCount"] as? Int)?.let {
                dpStr += ",生命ほけん：$it"
                dpDict["INSURANCE"] = "$it"
            }
            (menuInfo["dmgInsuranceCount"] as? Int)?.let {
                dpStr += ",損害ほけん：$it"
                dpDict["DMGINSURANCE"] = "$it"
            }
            (menuInfo["prepaidInfo"] as? HashMap<String, Any>)?.let{
                dpStr += ",プリペ：${(it["showFlg"] as? String) ?: "0"}"
                // prepaidInfo and creditInfo are the showFlg maps written by menuCardInfo. The "0"
                // fallbacks cover a missing map or a showFlg that is not a String.
                dpDict["PREPAID"] = (it["showFlg"] as? String) ?: "0"
            } ?: run {
                dpStr += ",プリペ：0"
                dpDict["PREPAID"] = "0"
            }
            (menuInfo["creditInfo"] as? HashMap<String, Any>)?.let{
                dpStr += ",クレカ：${(it["showFlg"] as? String) ?: "0"}"
                dpDict["CREDIT"] = (it["showFlg"] as? String) ?: "0"
            } ?: run {
                dpStr += ",クレカ：0"
                dpDict["CREDIT"] = "0"
            }
            (conCntntRefResEntity["auWalletMarketInf"] as? HashMap<String, Any?>)?.let {
                // MARKET is read directly from the 0360 auWalletMarketInf memClf rather than from
                // parseMenu, and it defaults to "0".
                dpStr += ",マーケット：${(it["memClf"] as? String) ?: "0"}"
                dpDict["MARKET"] = (it["memClf"] as? String) ?: "0"
            } ?: run {
                dpStr += ",マーケット：0"
                dpDict["MARKET"] = "0"
            }
            // This fallback affects only the logged text; the returned dictionary is unchanged.
            dpStr = dpStr.ifEmpty { "なし" }
            log(dpStr)
            return dpDict
        }

        /**
         * 9.クレジット利用額階級区分
         * パラメータ：
         * |credit_amount|クレジット利用額階級区分|
         * <p>
         * クレジットカードの請求額（clmat）から階級を求める
         */
        fun getCreditUsingExpenseRank(): String {
            // A missing or non-numeric clmat returns "なし". A clmat of "2500" maps through billList
            // to "2001~3000".
            DataMapper.getString(
                "OIFWBWOI0360.conCntntRefResEntity.crdInf.crdtcrdDispInf.clmat")
                ?.toDoubleOrNull()?.let {
                    return getFromToData(billList,it)
                }
            return "なし"
        }

        /**
         * 10.PAY 残高階級区分
         * パラメータ：
         * |pay_balance|PAY残高階級区分|
         * <p>
         * プリペイドカード残高（crdBla）から階級を求める
         */
        fun getPrepaidBalanceRank():String{
            var balance = DataMapper.getString("OIFWBWOI0360.conCntntRefResEntity.crdInf.pricrdDispInf.crdBla") ?: return "なし"
            // StringUtil.removeComma is applied before parsing. A balance of 1250 maps through
            // pointList to "1201~1500", and a non-numeric balance ends as "なし".
            if (balance.contains(",")) {
                balance = StringUtil.removeComma(balance)
            }
            balance.toDoubleOrNull()?.let{
                return getFromToData(pointList,it)
            }
            return "なし"
        }

        /**
         * 11.請求金額階級区分
         * パラメータ：
         * |billing_amount|請求金額階級区分|
         * <p>
         * アカウントごとのご利用料合計（usgfSum）から階級を求める
         */
        fun getBillAmountRank(): String {
            var dataString = ""
            // Only the first element of moDtctClmInfLst is read. A missing or empty list returns
            // "なし" before any account is examined.
            val billInfolist = DataMapper.getArray("OIFWBWOI0249.clmAmtGetResEntity.clmInf.moDtctClmInfLst") ?: return "なし"
            if (billInfolist.isEmpty())
            {
                return "なし"
            }
            val clmInfo = billInfolist.first() as? HashMap<String,Any?>
            val accLst = clmInfo?.get("accLst") as? ArrayList<HashMap<String, Any?>>
            var index = 0
            accLst?.let{
                // Each account with a String usgfSum adds one "アカウントN:" entry, numbered among
                // those accounts only. A negative sum is labelled "0~1000" directly, because
                // getFromToData finds no row below 0 and would return "なし". A non-numeric sum
                // stays "なし", and 3500 gives "3001~4000".
                for (data in it){
                    (data["usgfSum"] as? String)?.let{ usgfSum ->
                        index++
                        dataString = StringUtil.addDelimiterIfNeeded(dataString)
                        val value = usgfSum.toDoubleOrNull()
                        var content = "なし"
                        value?.let {
                            content = if (it < 0){
                                "0~1000"
                            }else{
                                getFromToData(billList, it)
                            }
                        }
                        dataString += "アカウント${index}:${content}"
                    }
                }
            }
            dataString = if (StringUtil.isEmpty(dataString)) "なし" else dataString
            return dataString
        }

        /**
         * 13.ポイント残高階級区分
         * パラメータ：
         * |points_balance_ID|Pontaポイント（ID連携後）階級区分|
         * |points_balance_notID|Pontaポイント（ID連携前）階級区分|
         */
        private fun getPointRank(): String {
            // The same ptTotlVl rank is used whether or not a Ponta ID is linked; SendParameters
            // changes only the key. A missing total returns "なし", and 450 maps through pointList
            // to "301~600".
            var signalPoint = DataMapper.getString(
                "OIFWBWOI0248.useStaGetDemdResEntity.ptTotlInf.ptTotlVl") ?: return "なし"
            signalPoint.toDoubleOrNull()?.let {
                return getFromToData(pointList,it)
            }
            return "なし"
        }

        /**
         * 15.Pontaポイント（au PAY マーケット 限定）階級区分
         */
        private fun getWowSuperPointRank(): String {
            val wowPoint = getWowSuperPoint()
            if (StringUtil.isEmpty(wowPoint)) {
                return "なし"
            }
            wowPoint.toDoubleOrNull()?.let {
                return getFromToData(pointList,it)
            }
            return "なし"
        }

        // 期間限定ポイントのうち L01 を優先し、なければ L00 を返す
        private fun getWowSuperPoint(): String {
            // Each limited-point entry is collected into pointInfo under "wowSuperPoint" plus its
            // useSkClf, and an empty useSkClf is treated as L00. Entries whose class is not a
            // String or whose amount is not an Int are dropped. A repeated class keeps the last
            // amount seen.
            val menuInfo = DataMapper.getDataMap("OIFWBWOI0248") ?: return "なし"
                val contractInfo = menuInfo["useStaGetDemdResEntity"] as? HashMap<String,Any> ?: return "なし"
                val pointInfo = HashMap<String,String>()
                ((contractInfo["useSkLmtdPtList"] as? HashMap<String,Any>)?.get("useSkLmtdPtInfDtl") as? ArrayList<HashMap<String,Any>>)?.let {
                    for (point in it){
                        (point["useSkClf"] as? String)?.let { key ->
                            val value = point["useSkLmtdPt"] as? Int ?: return@let
                            val _key = if (StringUtil.isEmpty(key)){ "L00" } else{key}
                            pointInfo["wowSuperPoint${_key}"] = value.toString()
                        }
                    }
                }
                val l01 = pointInfo["wowSuperPointL01"] ?: ""
                val l00 = pointInfo["wowSuperPointL00"] ?: ""
                // L01 wins whenever it has a non-empty value. Otherwise L00 is returned, which is
                // "" when neither class occurred.
                return if (StringUtil.isEmpty(l01)){l00}else{l01}
        }

        /**
         * 19.au 契約期間
         * パラメータ：
         * |au_contract_period|au契約期間|
         * <p>
         * 数値でない場合は「なし」
         */
        fun getAuContractTerm(): String {
            var dataString = ""
            val auConInfList = getAuConInfList() ?: return "なし"
            var index = 0
            for (data in auConInfList) {
                (data["auconTrm"] as? String)?.let {
                    index++
                    dataString = StringUtil.addDelimiterIfNeeded(dataString)
                    dataString += if (it.toIntOrNull() != null){
                        "au${index}:${it.toInt()}か月"
                    }else{
                        "au${index}:なし"
                    }

                }
            }
            dataString = if (StringUtil.isEmpty(dataString)) "なし" else dataString
            return dataString
        }

        /**
         * 20.au 端末契約期間
         * パラメータ：
         * |au_device_contract_period|au端末契約期間|
         * <p>
         * 回線ごとの mblUseMos を月数として連結する
         */
        fun getAuDeviceContractTerm(): String {
            var dataString = ""
            // Unlike getPlanName and getAuContractTerm, this method returns "" rather than "なし"
            // when the line list is null.
            val dataList = getAuConInfList() ?: return ""
            var index = 0
            for (data in dataList) {
                // The index advances for every line, including lines without mblUseMos, so auN
                // matches the line's position in the result of getAuConInfList.
                index++
                if (StringUtil.isEmpty(data["mblUseMos"] as? String)){
                    dataString += "au${index}:なし"
                    continue
                }
                (data["mblUseMos"] as? String)?.let {
                    dataString = StringUtil.addDelimiterIfNeeded(dataString)
                    dataString += if (it.toIntOrNull() != null){
                        "au${index}:${it.toInt()}か月"
                    }else{
                        "au${index}:なし"
                    }
                }
            }
            if (StringUtil.isEmpty(dataString)){
                dataString = "なし"
            }
            return dataString
        }

        /**
         * 34.データ利用量
         * パラメータ：
         * |data_usage|データ利用量|
         * <p>
         * LTE・DCOP・PITATTO・UNLIMITED の回線のみ dataUseVlm から階級を求める
         */
        fun getTrafficUsage(): String {
            var content = ""
            // A null list returns "". The delimiter is added for each line with a String type
            // before its value is chosen, so the output has one slot per such line in list order,
            // with no auN prefix.
            val auConInfList = getAuConInfList() ?: return ""
            for (data in auConInfList) {
                val type = data["type"] as? String ?: continue
                content = StringUtil.addDelimiterIfNeeded(content)
                // PACKET is the only other type getAuConInfList keeps, and it falls into the else
                // branch as "なし". For the four listed types, an empty, missing or non-numeric
                // dataUseVlm gives "なし", and a number is bucketed with dataList, so "0.5" gives
                // "301M~600M".
                if (type == MyauTrafficDataType.LTE.rawValue
                    || type == MyauTrafficDataType.DCOP.rawValue
                    || type == MyauTrafficDataType.PITATTO.rawValue
                    || type == MyauTrafficDataType.UNLIMITED.rawValue
                ) {
                    (data["dataUseVlm"] as? String)?.let {
                        if (StringUtil.isEmpty(it)) {
                            content += "なし"
                            return@let
                        }
                        content += it.toDoubleOrNull()?.let { value -> getFromToData(dataList, value) }
                            ?: "なし"
                    }
                        ?: run {
                            content += "なし"
                        }
                } else {
                    content += "なし"
                }
            }
            if (StringUtil.isEmpty(content)){
                content = "なし"
            }
            return content
        }

        /**
         * 35.機種
         */
        private fun getModel(): String {
            // DEVICE_MODEL is the dimension built from this value, and it has sendReproFlg set to
            // false, so it goes only to Firebase.
            var modelString = DeviceUtil.getHwMachine()
            modelString = modelString.ifEmpty { "" }
            return modelString
        }

        // value が属する区分を「from~to」で返す。最後の区分の上限を超えた場合は「○以上」
        private fun getFromToData(dataList: ArrayList<HashMap<String, Any>>, value: Double): String {
            // Overflow is checked first against the last row, which acts as a sentinel. If the
            // value exceeds that row's to, the label is its toVal (or its to as text when toVal is
            // absent), plus any toUnit, followed by "以上". With pointList, 150000.0 exceeds
            // 100000.0 and gives "100001以上".
            val lastDic = dataList.last()
            (lastDic["to"] as? Double)?.let {
                if (it < value) {
                    var end = it.toString()
                    (lastDic["toVal"] as? String)?.let { data ->
                        end = data
                    }
                    (lastDic["toUnit"] as? String)?.let { data ->
                        end += data
                    }
                    return "${end}以上"
                }
            }
            // Rows are scanned in order, and the first with from <= value <= to wins; a row whose
            // from or to is not a Double stops the scan. Labels use fromVal and toVal only when
            // both are strings, and otherwise the Double texts such as "300.0". Units are appended
            // only when both unit fields are strings.
            for (singleDic in dataList) {
                val from = singleDic["from"] as? Double ?: break
                val to = singleDic["to"] as? Double ?: break
                if (from <= value && value <= to) {
                    var start = from.toString()
                    var end = to.toString()
                    (singleDic["fromVal"] as? String)?.let { startValString ->
                        (singleDic["toVal"] as? String)?.let { endValString ->
                            start = startValString
                            end = endValString
                        }
                    }
                    (singleDic["fromUnit"] as? String)?.let { dataString ->
                        (singleDic["toUnit"] as? String)?.let {
                            start += dataString
                            end += it
                        }
                    }
                    return "$start~$end"
                }
            }
            // This is reached for values below the first row, such as negatives, or when the scan
            // stops early. Callers pass the result through as the dimension value.
            return "なし"
        }

        private fun getDeviceNotification(): String {
            // MyauUtil.getNotificationSettings receives the application context, and its Boolean
            // result is mapped to the ON or OFF label.
            val isOpen = MyauUtil.getNotificationSettings(ContextUtil.getApplicationContext())
            return if (isOpen) {
                "通知設定ON"
            } else {
                "通知設定OFF"
            }
        }

        /**
         * ステージ名。値が null または空の場合は「なし」
         */
        fun getCmApyStageNm(): String {
            return DataMapper.getString("OIFWBWOI0248.useStaGetDemdResEntity.stageInf.cmApyStageNm").let {  if (it.isNullOrEmpty()) {
                "なし"
            } else {
                it
            } }
        }

        // 次月最終スコアの階級区分
        fun getNxtmTotalScore(): String {
            val text = DataMapper.getString("OIFWBWOI0248.useStaGetDemdResEntity.stageInf.nxtmTotalScore") ?: ""

            text.toDoubleOrNull()?.let {
                val score = getFromToData(scoreList,it)
                return score
            }
            return "なし"
        }

        //  会員属性情報（ユーザカテゴリ）
        fun getUserCategory(): String {
            // MyauUtil.getUserCategory is consulted only when the 0248 entity holds conInfLst as
            // an ArrayList. A missing response, entity or list, or a list of another type, yields
            // "なし". The list itself is not passed on.
            val menuInfo = DataMapper.getDataMap("OIFWBWOI0248") ?: return "なし"
            val contractInfo =
                menuInfo["useStaGetDemdResEntity"] as? HashMap<String, Any> ?: return "なし"
            contractInfo["conInfLst"]?.let {
                if (it !is ArrayList<*>) return "なし"
                return MyauUtil.getUserCategory()
            }
            return "なし"
        }

        // 回線データのうちパケット・LTE・DCOP・PITATTO・UNLIMITED のものを返す
        fun getAuConInfList(): ArrayList<HashMap<String, Any>>? {
            // Returns null when parseTelData yields nothing or has no trafficDataList, but returns
            // an empty list when no line has one of the five types. The kept entries are the same
            // map objects as in the parsed data, added in their original order.
            val telData = IFParser.parseTelData() ?: return null
            val trafficDataList = telData["trafficDataList"] as? ArrayList<HashMap<String, Any>> ?: return null
            val auConInfList = ArrayList<HashMap<String, Any>>()
            for (trafficData in trafficDataList) {
                val type = trafficData["type"] as? String ?: continue
                if (type == MyauTrafficDataType.PACKET.rawValue
                    || type == MyauTrafficDataType.LTE.rawValue
                    || type == MyauTrafficDataType.DCOP.rawValue
                    || type == MyauTrafficDataType.PITATTO.rawValue
                    || type == MyauTrafficDataType.UNLIMITED.rawValue
                ) {
                    auConInfList.add(trafficData)
                }
            }
            return auConInfList
        }

        // メニュー制御情報に契約状況から求めた表示フラグを反映する
        fun parseMenu(): HashMap<String, Any> {
            // Starts from the stored menuCtrlInfo map, or from a new map when none is stored, and
            // writes into it in place. The 0248 pass and the 0360 pass write disjoint keys, so
            // their order does not change the result. Each pass is skipped when its entity map is
            // missing.
            val menuData = DataMapper.getDataMap("menuCtrlInfo") ?: HashMap()
            (DataMapper.getDataMap("OIFWBWOI0248")?.get("useStaGetDemdResEntity") as? HashMap<String, Any>)?.let {
                parseMenu0248(menuData, it)
            }
            (DataMapper.getDataMap("OIFWBWOI0360")?.get("conCntntRefResEntity") as? HashMap<String, Any>)?.let {
                parseMenu0360(menuData, it)
            }
            return menuData
        }

        private fun parseMenu0248(menuData: HashMap<String, Any>, useStaGetDemdResEntity: HashMap<String, Any>) {
            // Without conInfLst nothing is reset or set. Otherwise the five flags are first forced
            // to "0", with useDataInfo replaced by a fresh map, so each flag ends as "1" only if
            // an entry in this list sets it.
            val conInfLst = useStaGetDemdResEntity["conInfLst"] as? ArrayList<HashMap<String, Any>> ?: return
            menuData["useDataInfo"] = hashMapOf("showFlg" to "0", "badgeShowFlg" to "0", "homeShowFlg" to "0")
            updateMenuData(menuData, "agreeInfo", "0")
            updateMenuData(menuData, "bbcInfo", "0")
            updateMenuData(menuData, "denkiInfo", "0")
            updateMenuData(menuData, "withHomeInfo", "0")
            // This is computed once before the loop. A single currently valid denki contract
            // content in the 0248 response therefore enables every qualifying DENKI entry below.
            val hasDnkConInf = hasDnkConInf()
            // 最初に見つかったセット割契約のみ withHomeInfo に保存する
            var withHomeConClf = ""
            for (conInf in conInfLst) {
                val conInfKey = conInf["conInfKey"] as? String ?: ""
                // Entries without a conInfKey, or whose stsCd is not recognised by StsCd.exist,
                // are ignored for every flag.
                if (StringUtil.isEmpty(conInfKey)) {
                    continue
                }
                val conClf = conInf["conClf"] as? String ?: ""
                val stsCd = conInf["stsCd"] as? String ?: ""
                val agreementSbt = conInf["agreementSbt"] as? String ?: ""
                if (!StsCd.exist(stsCd)) {
                    continue
                }
                // An au phone line turns on the usage and agreement menus unless its status is
                // A27. homeShowFlg, however, is set to "1" for any recognised au phone status,
                // including A27. updateMenuData keeps the other keys of useDataInfo, so
                // badgeShowFlg stays "0".
                if (conClf == ConClfType.AU_PHONE.rawValue) {
                    if (stsCd != StsCd.A27.rawValue) {
                        updateMenuData(menuData, "useDataInfo", "1")
                    }
                    if (stsCd != StsCd.A27.rawValue) {
                        updateMenuData(menuData, "agreeInfo", "1")
                    }
                    (menuData["useDataInfo"] as? HashMap<String, Any>)?.let {
                        it["homeShowFlg"] = "1"
                        menuData["useDataInfo"] = it
                    }
                    log(menuData)
                }
                if (conClf == ConClfType.BBC.rawValue) {
                    // BBC contracts with agreement type 14 or 15 count as with-home. Any other
                    // agreement type turns bbcInfo on unless that type appears in
                    // INTERNET_TEL_INVALID_TERMS_TYPE.
                    if (agreementSbt != TCntBscContYakkanTyp.WITH_HOME_14.rawValue
                        && agreementSbt != TCntBscContYakkanTyp.WITH_HOME_15.rawValue
                    ) {
                        if (isInternetTelValidTerm(agreementSbt)) {
                            updateMenuData(menuData, "bbcInfo", "1")
                        }
                    } else if (withHomeConClf.isEmpty()) {
                        // Only the first with-home entry is recorded. Its conInfKey is saved to
                        // DataMapper under withHomeInfo as agkeiyakucd. Assigning conClf to
                        // withHomeConClf then closes this branch for later entries, as long as
                        // conClf is non-empty.
                        updateMenuData(menuData, "withHomeInfo", "1")
                        val withHomeInfo = HashMap<String, Any>()
                        withHomeInfo["agkeiyakucd"] = conInfKey
                        DataMapper.saveData("withHomeInfo", withHomeInfo)
                        withHomeConClf = conClf
                    }
                }
                // DENKI requires a status other than E11 and A27 together with the shared
                // hasDnkConInf result. The entry's own key is not matched against the denki
                // contract list.
                if (conClf == ConClfType.DENKI.rawValue
                    && stsCd != StsCd.E11.rawValue
                    && stsCd != StsCd.A27.rawValue
                    && hasDnkConInf
                ) {
                    updateMenuData(menuData, "denkiInfo", "1")
                }
            }
        }

        /**
         * Each helper writes only its own keys into menuData and none reads another helper's
         * output, so the call order only sets the order of writes. The count keys are stored even
         * when they are 0.
         */
        fun parseMenu0360(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            menuLoanInfo(menuData, conCntntRefResEntity)
            menuSeimeiInfo(menuData, conCntntRefResEntity)
            menuSongaiInfo(menuData, conCntntRefResEntity)
            menuCardInfo(menuData, conCntntRefResEntity)
            menuEntmInfo(menuData, conCntntRefResEntity)
            menuIDeCoInfo(menuData, conCntntRefResEntity)
            menuAuAsstOpeInfo(menuData, conCntntRefResEntity)
        }

        private fun menuLoanInfo(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            // Counts loans whose loanSts equals REQUEST ("01") or VALID ("02"); statuses 03 and
            // 04, or a missing list, leave the count at 0. Statuses 01, 02 and 03 give loanCount 2
            // and showFlg "1". The count is stored as an Int even when it is 0.
            var showFlg = "0"
            var loanCount = 0
            (conCntntRefResEntity["loanConCntntDispInf"] as? HashMap<String, Any>)?.let { loanConCntntDispInf ->
                val loanConCntnt = loanConCntntDispInf["loanConCntnt"] as? ArrayList<HashMap<String, Any>>
                if (!loanConCntnt.isNullOrEmpty()) {
                    for (loan in loanConCntnt) {
                        if (loan["loanSts"] == LoanStatus.REQUEST.rawValue || loan["loanSts"] == LoanStatus.VALID.rawValue) {
                            loanCount++
                            showFlg = "1"
                        }
                    }
                }
            }
            menuData["loanCount"] = loanCount
            updateMenuData(menuData, "loanInfo", showFlg)
        }

        private fun menuSeimeiInfo(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            // Applies the counting rule of menuLoanInfo to life insurance contracts by
            // insuranceSts. The stored insuranceCount feeds the 生命ほけん entry in
            // getServiceContractStatusDict.
            var showFlg = "0"
            var insuranceCount = 0
            (conCntntRefResEntity["lfisraSetdcInf"] as? HashMap<String, Any>)?.let { lfisraSetdcInf ->
                val lfisraConCntnt = lfisraSetdcInf["lfisraConCntnt"] as? ArrayList<HashMap<String, Any>>
                if (lfisraConCntnt != null && lfisraSetdcInf.isNotEmpty()) {
                    for (insurance in lfisraConCntnt) {
                        if (insurance["insuranceSts"] == InsuranceStatus.REQUEST.rawValue
                            || insurance["insuranceSts"] == InsuranceStatus.VALID.rawValue
                        ) {
                            insuranceCount++
                            showFlg = "1"
                        }
                    }
                }
            }
            menuData["insuranceCount"] = insuranceCount
            updateMenuData(menuData, "seimeiInfo", showFlg)
        }

        private fun menuSongaiInfo(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            // Applies the same counting rule to damage insurance, stores the result as
            // dmgInsuranceCount and sets songaiInfo from it.
            var showFlg = "0"
            var dmgInsuranceCount = 0
            (conCntntRefResEntity["dmgisraSetdcInf"] as? HashMap<String, Any>)?.let { dmgisraSetdcInf ->
                val dmgisraConCntnt = dmgisraSetdcInf["dmgisraConCntnt"] as? ArrayList<HashMap<String, Any>>
                if (dmgisraConCntnt != null && dmgisraSetdcInf.isNotEmpty()) {
                    for (insurance in dmgisraConCntnt) {
                        if (insurance["insuranceSts"] == InsuranceStatus.REQUEST.rawValue
                            || insurance["insuranceSts"] == InsuranceStatus.VALID.rawValue
                        ) {
                            dmgInsuranceCount++
                            showFlg = "1"
                        }
                    }
                }
            }
            menuData["dmgInsuranceCount"] = dmgInsuranceCount
            updateMenuData(menuData, "songaiInfo", showFlg)
        }

        private fun menuCardInfo(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            // Prepaid is shown for display statuses "1" to "5"; credit is shown for "2" to "5", so
            // NONE, NEGATIVE_APPLICATION and DISPLAY_IMPOSSIBLE hide it. A missing status defaults
            // to "0", and a missing crdInf hides both.
            var prepaidShowFlg = "0"
            var creditShowFlg = "0"
            (conCntntRefResEntity["crdInf"] as? HashMap<String, Any>)?.let { crdInf ->
                val pricrdDispSts = crdInf["pricrdDispSts"] as? String ?: "0"
                prepaidShowFlg = if (pricrdDispSts == PricrdDispSts.APPLICATION.rawValue
                    || pricrdDispSts == PricrdDispSts.LOCK.rawValue
                    || pricrdDispSts == PricrdDispSts.FIRST_LOCK.rawValue
                    || pricrdDispSts == PricrdDispSts.USE.rawValue
                    || pricrdDispSts == PricrdDispSts.USE_PAYMENT_LIMIT.rawValue
                ) "1" else "0"
                val crdtcrdDispSts = crdInf["crdtcrdDispSts"] as? String ?: "0"
                creditShowFlg = if (crdtcrdDispSts == CrdtcrdDispSts.APPLICATION.rawValue
                    || crdtcrdDispSts == CrdtcrdDispSts.USE.rawValue
                    || crdtcrdDispSts == CrdtcrdDispSts.CS_INQUIRY.rawValue
                    || crdtcrdDispSts == CrdtcrdDispSts.AU_DETACH.rawValue
                ) "1" else "0"
            }
            updateMenuData(menuData, "prepaidInfo", prepaidShowFlg)
            updateMenuData(menuData, "creditInfo", creditShowFlg)
        }

        private fun menuEntmInfo(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            // Builds a fresh entertainmentInfo on each call, replacing the previous one. It also
            // builds entmName, which joins the active services with slashes in a fixed order, such
            // as "スマートパスプレミアム/TELASA".
            val entertainmentInfo = HashMap<String, Any>()
            val entmNames = ArrayList<String>()
            val entmName = StringBuilder()
            (conCntntRefResEntity["ausmtpsInf"] as? HashMap<String, Any>)?.let { ausmtpsInf ->
                val memClf = ausmtpsInf["memClf"] as? String ?: ""
                // Smart Pass is judged only when memClf is non-blank, and it counts as active when
                // stscd is "1" and rslcd is "0". memClf "1" names the standard pass and "2" or "3"
                // the premium pass. Any other value sets the flag without adding a name. With no
                // ausmtpsInf or a blank memClf, auSmartPassInfo is not written at all.
                if (memClf.isNotBlank()) {
                    val stscd = ausmtpsInf["stscd"] as? String ?: ""
                    val rslcd = ausmtpsInf["rslcd"] as? String ?: ""
                    if (stscd == "1" && rslcd == "0") {
                        entertainmentInfo["auSmartPassMemClf"] = memClf
                        when (memClf) {
                            "1" -> entmNames.add("スマートパス")
                            "2", "3" -> entmNames.add("スマートパスプレミアム")
                        }
                        entertainmentInfo["auSmartPassInfo"] = hashMapOf("showFlg" to "1")
                    } else {
                        entertainmentInfo["auSmartPassInfo"] = hashMapOf("showFlg" to "0")
                    }
                }
            }
            // TELASA and Disney Pass are judged through isPassMember, so each always gets a flag
            // map, set to "1" when memClf is "1" or "2".
            if (isPassMember(conCntntRefResEntity["vdopasInf"])) {
                entertainmentInfo["videoPassInfo"] = hashMapOf("showFlg" to "1")
                entmNames.add("TELASA")
            } else {
                entertainmentInfo["videoPassInfo"] = hashMapOf("showFlg" to "0")
            }
            val utapasPasinf = (conCntntRefResEntity["utapasInf"] as? HashMap<String, Any>)?.get("pasinf") as? HashMap<String, Any>
            // Music and book passes are judged only when pasinf is a non-empty map; music accepts
            // memClf 1 to 6 and books accept 1 to 4. Without pasinf, musicPassInfo or bookPassInfo
            // is left out, and getServiceContractStatusDict then falls back to "0".
            if (!utapasPasinf.isNullOrEmpty()) {
                when (utapasPasinf["memClf"] as? String ?: "") {
                    "1", "2", "3", "4", "5", "6" -> {
                        entertainmentInfo["musicPassInfo"] = hashMapOf("showFlg" to "1")
                        entmNames.add("うたパス")
                    }
                    else -> entertainmentInfo["musicPassInfo"] = hashMapOf("showFlg" to "0")
                }
            }
            val bkpasPasinf = (conCntntRefResEntity["bkpasInf"] as? HashMap<String, Any>)?.get("pasinf") as? HashMap<String, Any>
            if (!bkpasPasinf.isNullOrEmpty()) {
                when (bkpasPasinf["memClf"] as? String ?: "") {
                    "1", "2", "3", "4" -> {
                        entertainmentInfo["bookPassInfo"] = hashMapOf("showFlg" to "1")
                        entmNames.add("ブックパス")
                    }
                    else -> entertainmentInfo["bookPassInfo"] = hashMapOf("showFlg" to "0")
                }
            }
            if (isPassMember(conCntntRefResEntity["dsnypasInf"])) {
                entertainmentInfo["disneyPassInfo"] = hashMapOf("showFlg" to "1")
                entmNames.add("ディズニーパス")
            } else {
                entertainmentInfo["disneyPassInfo"] = hashMapOf("showFlg" to "0")
            }
            // Names are appended in the order the checks ran, with "/" placed between them. When
            // no service is active, entmName stays "".
            for (name in entmNames) {
                if (entmName.isNotEmpty()) {
                    entmName.append("/")
                }
                entmName.append(name)
            }
            entertainmentInfo["entmName"] = entmName.toString()
            menuData["entertainmentInfo"] = entertainmentInfo
        }

        private fun menuIDeCoInfo(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            // Counts only agreeStatus VALID ("02"); unlike loans and insurance, REQUEST does not
            // count here.
            var showFlg = "0"
            var iDeCoCount = 0
            (conCntntRefResEntity["idecoInf"] as? HashMap<String, Any>)?.let { idecoInf ->
                val gdsListInf = idecoInf["gdsListInf"] as? ArrayList<HashMap<String, Any>>
                if (!gdsListInf.isNullOrEmpty()) {
                    for (gds in gdsListInf) {
                        if (gds["agreeStatus"] == IDeCoStatus.VALID.rawValue) {
                            iDeCoCount++
                            showFlg = "1"
                        }
                    }
                }
            }
            menuData["iDeCoCount"] = iDeCoCount
            updateMenuData(menuData, "iDeCoInfo", showFlg)
        }

        private fun menuAuAsstOpeInfo(menuData: HashMap<String, Any>, conCntntRefResEntity: HashMap<String, Any>) {
            // Applies the rule of menuIDeCoInfo to the auAsstOpeInf product list, so only "02"
            // counts.
            var showFlg = "0"
            var auAsstOpeCount = 0
            (conCntntRefResEntity["auAsstOpeInf"] as? HashMap<String, Any>)?.let { auAsstOpeInf ->
                val gdsListInf = auAsstOpeInf["gdsListInf"] as? ArrayList<HashMap<String, Any>>
                if (!gdsListInf.isNullOrEmpty()) {
                    for (gds in gdsListInf) {
                        if (gds["agreeStatus"] == AuAsstOpeStatus.VALID.rawValue) {
                            auAsstOpeCount++
                            showFlg = "1"
                        }
                    }
                }
            }
            menuData["auAsstOpeCount"] = auAsstOpeCount
            updateMenuData(menuData, "auAsstOpeInfo", showFlg)
        }

        private fun updateMenuData(menuData: HashMap<String, Any>, key: String, showFlg: String) {
            // Reuses the existing map under key, so fields such as badgeShowFlg and homeShowFlg
            // survive. A value that is not a HashMap, or no value at all, is replaced by a new
            // map. When showFlg is empty, only the map is ensured and any existing showFlg is
            // kept.
            val data = menuData[key] as? HashMap<String, Any> ?: HashMap()
            if (!StringUtil.isEmpty(showFlg)) {
                data["showFlg"] = showFlg
            }
            menuData[key] = data
        }

        // 会員区分が "1" または "2" なら会員とみなす
        private fun isPassMember(passData: Any?): Boolean {
            // Any missing or wrongly typed level, or a memClf that is not a String, returns false.
            val passInfo = passData as? HashMap<String, Any> ?: return false
            val pasinf = passInfo["pasinf"] as? HashMap<String, Any> ?: return false
            val memClf = pasinf["memClf"]
            return memClf is String && (memClf == "1" || memClf == "2")
        }

        private fun isInternetTelValidTerm(strTermType: String): Boolean {
            // INTERNET_TEL_INVALID_TERMS_TYPE is split on commas, and each part is matched exactly
            // against the agreement type. With "11,12", type "12" is invalid and returns false,
            // while "13" returns true.
            return !ResourceManager.getGeneralData("INTERNET_TEL_INVALID_TERMS_TYPE").split(",").contains(strTermType)
        }

        // 契約期間内のでんき契約内容が1件でもあれば true
        private fun hasDnkConInf(): Boolean {
            // Walks every denki contract and its content list, skipping entries without a list and
            // contents that are empty. It returns true at the first content whose period contains
            // today. A missing path is treated as an empty list.
            val dnkConInfLst = DataMapper.getData("OIFWBWOI0248.useStaGetDemdResEntity.dnkConInf.conInfLst") as? ArrayList<HashMap<String, Any>> ?: ArrayList()
            for (dnkConInf in dnkConInfLst) {
                val dnkConCntntLst = dnkConInf["dnkConCntntLst"] as? ArrayList<HashMap<String, Any>> ?: continue
                for (dnkConCntntInf in dnkConCntntLst) {
                    if (dnkConCntntInf.isEmpty()) {
                        continue
                    }
                    if (checkDnkConYmd(dnkConCntntInf)) {
                        return true
                    }
                }
            }
            return false
        }

        // 本日が契約開始日以降かつ（終了日があれば）終了日以前か
        private fun checkDnkConYmd(dnkConCntntInf: HashMap<String, Any>): Boolean {
            val conBgymd = dnkConCntntInf["conBgymd"] as? String ?: ""
            val conEndymd = dnkConCntntInf["conEndymd"] as? String ?: ""
            // The dates are compared as strings. For fixed 8-character yyyyMMdd values, string
            // order matches date order, and the length checks guard that comparison. Both ends are
            // inclusive, so a start or end date equal to today passes.
            val currentDate = DateUtil.getCurrentTime("yyyyMMdd")
            if (dnkConCntntInf.isEmpty()) {
                return false
            }
            if (conBgymd.isEmpty() || conBgymd.length != 8) {
                return false
            }
            if (currentDate < conBgymd) {
                return false
            }
            // An empty end date means the contract is open-ended. An end date that is present must
            // also be 8 characters long.
            if (conEndymd.isNotEmpty()) {
                if (conEndymd.length != 8) {
                    return false
                }
                if (conEndymd < currentDate) {
                    return false
                }
            }
            return true
        }

        fun isConnectPontaId(): Boolean {
            // Only the exact value "1" counts as linked, and a missing value returns false. The
            // result selects the key used for POINTS_BALANCE.
            val pontaIdConnectUm = DataMapper.getString("OIFWBWOI0248.useStaGetDemdResEntity.pontaIdConnectUm") ?: return false
            return pontaIdConnectUm == "1"
        }

        /**
         * カスタムディメンジョンとして送信する項目
         */
        enum class SendParameters {
            /**
             * Each constant maps in getContent to one numbered dimension.
             * getHomeCustomDimensionParams also carries number 8, the service contract status.
             */
            BATCH_EXIST,
            FETCH_NOTIFICATION_SETTING,
            UN_READ_NOTIFICATIONS,
            PLAN_NAME,
            REMAIN_DATA_CAPACITY_RANK,
            CREDIT_USING_EXPENSE_RANK,
            PREPAID_BALANCE_RANK,
            BILL_AMOUNT_RANK,
            POINTS_BALANCE,
            PONTA_POINT_PAYMARLET_RANK,
            AU_CONTRACT_TERM,
            AU_DEVICE_CONTARCT_TERM,
            TRAFFIC_USAGE,
            DEVICE_MODEL,
            MEASURE_NUMBER,
            LAST_UPDATE_DT,
            DEVICE_NOTIFICATION_SETTING;

            fun getContent(): Content {
                // The value getter runs each time getContent is called, so the content reflects
                // the cached data at that moment. Every constant is sent to Firebase, and
                // DEVICE_MODEL and MEASURE_NUMBER are the only ones with sendReproFlg false.
                return when (this) {
                    // 1.アプリアイコンバッチ有無
                    BATCH_EXIST -> Content(
                        key = "icon_badge",
                        name = "アプリアイコンバッチ有無",
                        value = getBatchExist(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 2.フェッチ通知受信設定
                    FETCH_NOTIFICATION_SETTING -> Content(
                        key = "notification_setting",
                        name = "フェッチ通知受信設定",
                        value = getFetchNotificationSetting(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 4.あなたへのお知らせ未読件数
                    UN_READ_NOTIFICATIONS -> Content(
                        key = "notification_unread",
                        name = "あなたへのお知らせ未読件数",
                        value = getUnreadNotifications(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 5.データ契約プラン名称
                    PLAN_NAME -> Content(
                        key = "data_plan",
                        name = "データ契約プラン名称",
                        value = getPlanName(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 6.残データ容量階級区分
                    REMAIN_DATA_CAPACITY_RANK -> Content(
                        key = "remain_data",
                        name = "残データ容量階級区分",
                        value = getZandataCapacityRank(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 9.クレジット利用額階級区分
                    CREDIT_USING_EXPENSE_RANK -> Content(
                        key = "credit_amount",
                        name = "クレジット利用額階級区分",
                        value = getCreditUsingExpenseRank(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 10.PAY 残高階級区分
                    PREPAID_BALANCE_RANK -> Content(
                        key = "pay_balance",
                        name = "PAY残高階級区分",
                        value = getPrepaidBalanceRank(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 11.請求金額階級区分
                    BILL_AMOUNT_RANK -> Content(
                        key = "billing_amount",
                        name = "請求金額階級区分",
                        value = getBillAmountRank(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 13.Ponta ポイント階級区分
                    POINTS_BALANCE -> {
                        // isConnectPontaId chooses between the ID-linked key and the unlinked key.
                        // Both branches use the same getPointRank value.
                        if (isConnectPontaId()) {
                            Content(
                                key = "points_balance_ID",
                                name = "Pontaポイント（ID連携後）階級区分",
                                value = getPointRank(),
                                sendReproFlg = true,
                                sendFirebaseFlg = true
                            )
                        } else {
                            Content(
                                key = "points_balance_notID",
                                name = "Pontaポイント（ID連携前）階級区分",
                                value = getPointRank(),
                                sendReproFlg = true,
                                sendFirebaseFlg = true
                            )
                        }
                    }

                    // 15.Ponta ポイント（au PAY マーケット 限定）階級区分
                    PONTA_POINT_PAYMARLET_RANK -> Content(
                        key = "points_paymarket_balance",
                        name = "Pontaポイント（au PAY マーケット 限定）階級区分",
                        value = getWowSuperPointRank(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 19.au 契約期間
                    AU_CONTRACT_TERM -> Content(
                        key = "au_contract_period",
                        name = "au契約期間",
                        value = getAuContractTerm(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 20.au 端末契約期間
                    AU_DEVICE_CONTARCT_TERM -> Content(
                        key = "au_device_contract_period",
                        name = "au端末契約期間",
                        value = getAuDeviceContractTerm(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 34.データ利用量
                    TRAFFIC_USAGE -> Content(
                        key = "data_usage",
                        name = "データ利用量",
                        value = getTrafficUsage(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 35.機種
                    DEVICE_MODEL -> Content(
                        key = "device_name",
                        name = "機種",
                        value = getModel(),
                        sendReproFlg = false,
                        sendFirebaseFlg = true
                    )

                    // 37.施策管理番号
                    MEASURE_NUMBER -> Content(
                        key = "measure_number",
                        name = "施策管理番号",
                        value = AccessTotalUtil.getMeasureMngNum(),
                        sendReproFlg = false,
                        sendFirebaseFlg = true
                    )

                    // 38.最終更新日時
                    LAST_UPDATE_DT -> Content(
                        key = "last_update_date",
                        name = "最終更新日時",
                        value = AccessTotalUtil.accessTotal.getLastUpdateDt(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )

                    // 47.端末通知受信設定
                    DEVICE_NOTIFICATION_SETTING -> Content(
                        key = "device_notification_setting",
                        name = "端末通知受信設定",
                        value = getDeviceNotification(),
                        sendReproFlg = true,
                        sendFirebaseFlg = true
                    )
                }
            }

            /**
             * Holds one dimension's key, display name, computed value and per-destination send
             * flags. All fields are var, so a receiver can change them after getContent returns.
             */
            data class Content(
                var key: String,
                var name: String,
                var value: String,
                var sendReproFlg: Boolean,
                var sendFirebaseFlg: Boolean
            )
        }

        /**
         * These agreement types are compared with the agreementSbt of a BBC entry in
         * parseMenu0248, where 14 and 15 mark with-home contracts.
         */
        enum class TCntBscContYakkanTyp(val rawValue: String){
            WITH_HOME_14("14"),
            WITH_HOME_15("15"),
            BIGLOBE("16")
        }

        enum class ServiceType{
            AU,BBC,DENKI,NONE
        }

        /**
         * menuLoanInfo counts REQUEST and VALID; INVALID and EXPIRED are not counted.
         */
        enum class LoanStatus(val rawValue: String) {
            REQUEST("01"),
            VALID("02"),
            INVALID("03"),
            EXPIRED("04")
        }

        /**
         * menuSeimeiInfo and menuSongaiInfo count REQUEST and VALID, for life insurance and damage
         * insurance alike.
         */
        enum class InsuranceStatus(val rawValue: String) {
            REQUEST("01"),
            VALID("02"),
            INVALID("03"),
            EXPIRED("04")
        }

        /**
         * menuIDeCoInfo counts only VALID.
         */
        enum class IDeCoStatus(val rawValue: String) {
            REQUEST("01"),
            VALID("02"),
            INVALID("03"),
            EXPIRED("04")
        }

        /**
         * menuAuAsstOpeInfo counts only VALID.
         */
        enum class AuAsstOpeStatus(val rawValue: String){
            REQUEST("01"),
            VALID("02"),
            INVALID("03"),
        }

        /**
         * Every value except NONE turns prepaidInfo on in menuCardInfo.
         */
        enum class PricrdDispSts(val rawValue: String) {
            NONE("0"),
            APPLICATION("1"),
            LOCK("2"),
            FIRST_LOCK("3"),
            USE("4"),
            USE_PAYMENT_LIMIT("5")
        }

        /**
         * APPLICATION, USE, CS_INQUIRY and AU_DETACH turn creditInfo on in menuCardInfo; the other
         * values leave it at "0".
         */
        enum class CrdtcrdDispSts(val rawValue: String) {
            NONE("0"),
            NEGATIVE_APPLICATION("1"),
            APPLICATION("2"),
            USE("3"),
            CS_INQUIRY("4"),
            AU_DETACH("5"),
            DISPLAY_IMPOSSIBLE("9")
        }
    }
}
