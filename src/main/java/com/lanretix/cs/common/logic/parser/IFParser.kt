/*
 * Turns raw JSON responses and already-stored response maps into the flat key/value maps that the
 * screens and widgets read, and stamps most results with "updateTime" and "updateTimeWithSeconds".
 * Most parsers start from parseFaceCommon, which yields either the decoded top-level map or, on a
 * parse error, only the two timestamps. For line data, merge0248 folds a fresh response into the
 * stored "OIFWBWOI0248" map. parseTelData then reads that stored map through DataMapper and builds
 * one traffic entry per line. When called for the widget, parseWidgetData reshapes each entry by
 * plan type and adds chart data from the "OIFWBWII0423" data. Several checks hand off to
 * MyauFaceDataParseLogic whenever GeneralApiDataKeyUtil reports the general API mode.
 */
package com.lanretix.cs.common.logic.parser

import app.auth2.AppVersionUtils
import app.web.TextUtils2
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.GeneralApiDataKeyUtil
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.DictionaryUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.ToJSONResult
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.CustomDimensionUtil
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.logic.logics.MyauFaceDataParseLogic
import io.repro.android.newsfeed.NewsFeedEntry
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.ceil

/**
 * Stateless holder: every member sits in the companion object, so callers use IFParser.xxx without
 * an instance, and nothing is cached between calls.
 */
class IFParser {
    companion object {

        /**
         * Parse data from OIBWWOI0486
         */
        fun parseFace0486(content: String): Map<String, Any> {
            // Builds a flat map from plyCode to vldCstUm out of the cstInfLst entries in
            // ppmPlyLicCstStsGetAppliResEntity. An entry is skipped when either value is missing.
            // If two entries share a plyCode, the later one wins. The two timestamps from
            // parseFaceCommon are copied alongside. For example, entries {plyCode "P1", vldCstUm
            // "3"} and {plyCode "P2"} give {"P1": "3", updateTime, updateTimeWithSeconds}.
            val data = parseFaceCommon(content)
            val newData = HashMap<String, Any>()

            val getRes = data["ppmPlyLicCstStsGetAppliResEntity"] as? HashMap<String, Any>
            getRes?.let {
                (it["cstInfLst"] as? ArrayList<HashMap<String, Any>>)?.forEach{ cstInf ->
                    val plyCode = cstInf["plyCode"] as String?
                    plyCode?.let {
                        // The casts here are hard nullable casts, so a present but non-string
                        // plyCode or vldCstUm throws instead of being skipped.
                        val vldCstUm = cstInf["vldCstUm"] as String?
                        vldCstUm?.let {
                            newData[plyCode] = vldCstUm
                        }
                    }
                }
            }

            // The timestamps go in after the code entries, so a plyCode equal to "updateTime"
            // would be overwritten by the timestamp.
            data["updateTime"]?.let { newData["updateTime"] = it }
            data["updateTimeWithSeconds"]?.let { newData["updateTimeWithSeconds"] = it }

            return newData
        }

        /**
         * Exec JSON serialize of Data.
         */
        @Deprecated(
            "Please use com.lanretix.auuqcommon.logic.parser.BaseIFParser.parseFaceCommon(content: String)",
            ReplaceWith("com.lanretix.auuqcommon.logic.parser.BaseIFParser.parseFaceCommon(content)")
        )
        /**
         * Decodes content with JSONUtil.toJSONMap. On PARSE_ERROR the result holds only the two
         * timestamps, so callers must treat every payload key as optional.
         */
        fun parseFaceCommon(content: String): Map<String, Any> {
            val result = JSONUtil.toJSONMap(content)
            if (result.result == ToJSONResult.PARSE_ERROR) {
                return mutableMapOf(
                    "updateTime" to DateUtil.createUpdateTime(),
                    "updateTimeWithSeconds" to DateUtil.createUpdateTimeWithSeconds()
                )
            }
            val response = mutableMapOf<String, Any>()
            // Copies only the top level. Nested maps and lists are shared with the parse result,
            // so later in-place edits by callers (merge0248, parseSelfCare) act on those same
            // objects.
            response.putAll(result.data as HashMap<String, Any>)
            // The timestamps are written after the copy, so any "updateTime" keys in the payload
            // itself are always replaced by fresh values.
            response["updateTime"] = DateUtil.createUpdateTime()
            response["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
            return response
        }

        /**
         * Wraps a non-JSON body unchanged under "plain" with the timestamps. contentType defaults
         * to an empty string when the caller gives none.
         */
        fun parsePlainData(content: String, contentType: String = ""): Map<String, Any> {
            return hashMapOf(
                "plain" to content,
                "updateTime" to DateUtil.createUpdateTime(),
                "updateTimeWithSeconds" to DateUtil.createUpdateTimeWithSeconds(),
                "contentType" to contentType
            )
        }

        //region OIFWBWOI0248
        fun merge0248(inputData: Map<String, Any>): Map<String, Any> {
            // A missing or non-string "content" is parsed as an empty string. That presumably
            // takes the PARSE_ERROR path, which still yields timestamps, so the stored data is
            // kept and only re-stamped.
            val content = inputData["content"] as? String
            val parseFaceCommon = parseFaceCommon(content ?: "")

            // When the stored "OIFWBWOI0248" value is a HashMap, it is edited in place and
            // returned. The caller's stored map therefore changes even if the return value is
            // ignored.
            val data = (inputData["OIFWBWOI0248"] as? HashMap<String, Any>) ?: hashMapOf<String, Any>()

            data["updateTime"] = (parseFaceCommon["updateTime"] as? String) ?: ""
            data["updateTimeWithSeconds"] = (parseFaceCommon["updateTimeWithSeconds"] as? String) ?: ""
            // dispKb is a required input. The hard cast throws when the key is missing or is not a
            // String.
            val dispKb: String = inputData["dispKb"] as String

            // Finds the stored useStaGetDemdResEntity, or creates it and attaches it to data, so
            // later writes always land inside the returned map.
            val useStaGetDemdResEntityData = (data["useStaGetDemdResEntity"] as? HashMap<String, Any>) ?: hashMapOf<String, Any>().also { data["useStaGetDemdResEntity"] = it }
            val newData = (parseFaceCommon["useStaGetDemdResEntity"] as? HashMap<String, Any>) ?: hashMapOf<String, Any>()
            // An empty or missing new entity leaves the stored data unchanged apart from the
            // refreshed timestamps.
            if (newData.isNotEmpty()) {
                // DictionaryUtil.mergeUpdate runs before the lists are read, so oldConInfLst below
                // is whatever conInfLst that merge left in the stored entity.
                DictionaryUtil.mergeUpdate(useStaGetDemdResEntityData, newData)
                // A fresh empty list is used when the stored entity has no conInfLst. Additions
                // made to it are then not attached to data.
                val oldConInfLst = (useStaGetDemdResEntityData["conInfLst"] as? ArrayList<HashMap<String, Any>>) ?: arrayListOf<HashMap<String, Any>>()
                val newConInfLst = (newData["conInfLst"] as? ArrayList<HashMap<String, Any>>) ?: arrayListOf<HashMap<String, Any>>()

                /**
                 * If dispKb is APP2_POINT and the new list is empty,
                 * return the old data as it is.
                 */
                if (dispKb == AppConst.If0248RequestWidgetdispkb.APP2_POINT.rawValue && newConInfLst.isEmpty()) {
                    // This early return happens after mergeUpdate has already been applied, so the
                    // returned data includes the merged entity fields but skips the per-line add
                    // and delete step.
                    return data
                }

                // Deletions and additions are collected first and applied only after both loops
                // finish. That way neither loop iterates a list that is changing, and lines added
                // in this call are never checked for deletion.
                val deleteConInfLst = arrayListOf<HashMap<String, Any>>()
                val addConInfLst = arrayListOf<HashMap<String, Any>>()
                // Matches each new line to a stored line by its auconid (see findSame). Unmatched
                // new lines are queued for adding; matched ones update the stored line in place.
                newConInfLst.forEach { newConInf ->
                    val oldConInf = findSame(oldConInfLst, newConInf)

                    if (oldConInf.isEmpty()) {
                        addConInfLst.add(newConInf)
                    } else {
                        /**
                         * Remove error info from the old data,
                         * then update the old data with the new data.
                         */
                        DictionaryUtil.removeErrorInfo(oldConInf)
                        DictionaryUtil.mergeR(oldConInf, newConInf)
                    }
                }

                // A stored line is removed only when its conClf is "01" and no new line has the
                // same auconid. Lines with any other conClf stay even if the new response lacks
                // them.
                oldConInfLst.forEach { oldConInf ->
                    val conClf = (oldConInf["conClf"] as? String) ?: ""
                    // Only data whose "conClf" is "01" can be deleted
                    if (conClf != "01") {
                        return@forEach
                    }
                    val newConInf = findSame(newConInfLst, oldConInf)
                    if (newConInf.isEmpty()) {
                        deleteConInfLst.add(oldConInf)
                    }
                }
                // New lines are appended after the existing ones, so the stored order is kept and
                // new lines come last.
                oldConInfLst.addAll(addConInfLst)
                // removeAll compares HashMaps by content, so any stored entry equal to a queued
                // one is removed, including equal duplicates.
                oldConInfLst.removeAll(deleteConInfLst)
            }

            return data
        }

        /**
         * Returns the first entry in oldList whose auconid, as resolved by getAuConId, equals that
         * of newConInf. It returns a new empty map when there is no match, or when either id is
         * empty, so two lines without ids never match. Callers test the result with isEmpty()
         * rather than for null.
         */
        fun findSame(oldList: ArrayList<HashMap<String, Any>>, newConInf: HashMap<String, Any>): HashMap<String, Any> {
            oldList.forEach {  conInf ->
                val auConId = getAuConId(conInf)
                val newAuConId = getAuConId(newConInf)

                if (auConId.isNotEmpty() && newAuConId.isNotEmpty() && auConId == newAuConId) {
                    return conInf
                }
            }

            return hashMapOf()
        }

        /**
         * Builds the display list for every contract line from the stored "OIFWBWOI0248" data.
         * Lines are ordered by MyauUtil.sortTelNumListForWidget and filtered by isValidAuTelNo.
         * Each line gets a trafficData map whose "type" selects how it is shown. The result is a
         * map with trafficDataList and dropdownData, where the dropdown phone list follows the
         * same order and filtering. isFromWidget adds the flags the widget needs and changes how
         * empty values are handled.
         */
        fun parseTelData(isFromWidget: Boolean = false): HashMap<String, Any> {
            // In general API mode the whole result comes from MyauFaceDataParseLogic.parseTelData,
            // and none of the code below runs.
            if (GeneralApiDataKeyUtil(ResourceManager).isUseGeneralApiFor2408()) {
                return MyauFaceDataParseLogic.parseTelData(isFromWidget)
            }
            val data = DataMapper.getDataMap("OIFWBWOI0248")

            // Missing stored data or a missing entity gives an empty map, which leads to the
            // single "no data" placeholder entry at the end.
            val resData = ((data ?: hashMapOf<String, Any>())["useStaGetDemdResEntity"]
                    as? HashMap<String, Any>) ?: hashMapOf()

            // 法人判定
            val isCorporate = isCorporate(resData)

            // conInfLst items that are not HashMaps are skipped in each loop below, but they are
            // kept in the list that gets sorted.
            val telInfLst = (resData["conInfLst"] as? ArrayList<Any>) ?: arrayListOf()
            var telNoList: ArrayList<String> = arrayListOf()
            // 電話番号リスト取得
            telInfLst.forEach {
                if (it !is HashMap<*, *>) return@forEach
                val cnt = it as HashMap<String, Any?>
                // toString() on a missing conInfKey yields "null", and that string is added to the
                // sort input as it is.
                telNoList.add(cnt["conInfKey"].toString())
            }

            // 0248電話番号リストソート
            log("ソート前電番リスト: $telNoList")
            // The reassignment is needed because the sort utility returns a new list that the
            // ordering below reads.
            telNoList = MyauUtil.sortTelNumListForWidget(telNoList)
            log("ソート後電番リスト: $telNoList")

            // ソート済み電話番号リストの順に並べ替え
            val sortedTelInfLst = ArrayList(telInfLst.sortedBy {
                // Each line is ordered by the position of its conInfKey in the sorted phone list.
                // A key not found there gets index -1 and sorts first. sortedBy is stable, so
                // lines with equal positions keep their original order.
                telNoList.indexOf((it as? HashMap<*, *>)?.get("conInfKey").toString())
            })

            val dropdownList: ArrayList<String> = arrayListOf()
            // 通信データ
            val trafficDataList: ArrayList<HashMap<String, Any>> = arrayListOf()
            // 通信データ生成
            sortedTelInfLst.forEach {
                if (it !is HashMap<*, *>) return@forEach
                val cnt = it as HashMap<String, Any?>

                // Only lines with conClf "01" and a status other than A27 are shown or offered in
                // the dropdown.
                if (!isValidAuTelNo(cnt)) {
                    return@forEach
                }

                // 電話番号取得
                val telNo = (cnt["conInfKey"] as? String) ?: ""

                // A line without a phone number produces neither a traffic entry nor a dropdown
                // item.
                if (StringUtil.isEmpty(telNo)) {
                    return@forEach
                }

                val trafficData: HashMap<String, Any> = hashMapOf()

                // The same formatted number is stored here and added to the dropdown, so a
                // dropdown index matches the trafficDataList index whenever at least one line
                // qualifies.
                trafficData["telNo"] = TextUtils2.formatPhoneNumber(telNo)

                // auconid取得
                val auconId = getAuConId(cnt)
                // Uses getAuConId, so a line whose auconid exists only in errorInfo still gets an
                // id.
                trafficData["auconid"] = auconId
                // contract.conInf.stsCd
                val stsCd: String = (cnt["stsCd"] as? String) ?: ""
                trafficData["stsCd"] = stsCd

                dropdownList.add(TextUtils2.formatPhoneNumber(telNo))

                // These three locals carry plan facts out of the feeplnInf block into the type
                // choice and the widget flags further down. Without feeplnInf they keep NONE, ""
                // and false.
                var unlimitedPlanType: AppConst.UnlimitedPlanType =
                    AppConst.UnlimitedPlanType.NONE
                var apynOpcd = ""
                var isMax = false

                // feeplnInf
                (cnt["feeplnInf"] as? HashMap<String, Any>)?.let { feeplnInf ->
                    val feeplnNm = feeplnInf["feeplnNm"] as? String
                    feeplnNm?.let {

                        // planName is set only when feeplnNm is present. An empty name shows as
                        // "--", and a missing one leaves planName absent.
                        if (feeplnNm.isEmpty()) {
                            trafficData["planName"] = "--"
                        } else {
                            trafficData["planName"] = feeplnNm
                        }
                    }

                    // meriharidcObjPlnkb取得
                    val meriharidcObjPlnkb = feeplnInf["meriharidcObjPlnkb"] as? String

                    // ulPln
                    val ulPln = feeplnInf["ulPln"] as? String
                    ulPln?.let {
                        trafficData["ulPln"] = ulPln
                        // The unlimited plan type comes from ulPln, the widget flag and
                        // meriharidcObjPlnkb, and is used later to choose the UNLIMITED type.
                        unlimitedPlanType = getUnlimitedPlanType(ulPln, isFromWidget, meriharidcObjPlnkb)
                        // For widget calls this value is overwritten near the end by isFlatPlan,
                        // which uses stricter rules.
                        trafficData["isFlatPlan"] = (unlimitedPlanType == AppConst.UnlimitedPlanType.FLAT_PLAN)
                    }

                    val planCode = feeplnInf["apynOpcd"] as? String
                    planCode?.let {
                        // apynOpcd is copied into a local because isNotPovoPlan needs it outside
                        // this block.
                        apynOpcd = planCode
                        trafficData["apynOpcd"] = planCode
                    }

                    // maxStepSu
                    val maxStepSu = feeplnInf["maxStepSu"] as? String
                    maxStepSu?.let {
                        trafficData["maxStepSu"] = maxStepSu
                    }

                    // 段階ごとの料金(tariffInf)リスト
                    (feeplnInf["stepDispRltnInfLst"] as? ArrayList<Any>)?.let { stepDispRltnInfLst ->
                        val values: ArrayList<String> = arrayListOf()
                        // Collects one tariffInf string per step in list order, using "" for a
                        // missing value. parsePitattoMaxValue later indexes this list by step
                        // number.
                        stepDispRltnInfLst.forEach { stepDispRltnInf ->
                            if (stepDispRltnInf !is HashMap<*, *>) return@forEach
                            val stepDispRltnInfMap: HashMap<String, Any> = stepDispRltnInf as HashMap<String, Any>
                            val tariffInf = stepDispRltnInfMap["tariffInf"] as? String ?: ""
                            values.add(tariffInf)
                        }
                        trafficData["tariffInf"] = values
                    }

                    // ticketOpEntStakb
                    (feeplnInf["ticketOpEntStakb"] as? String)?.let { ticketOpEntStakb ->
                        trafficData["ticketOpEntStakb"] = ticketOpEntStakb
                    }

                    // メリハリ適用対象計画種別
                    meriharidcObjPlnkb?.let {
                        trafficData["meriharidcObjPlnkb"] = meriharidcObjPlnkb
                    }

                    // メリハリ適用対象回線数量閾値
                    (feeplnInf["meriharidcCntObjCmqtyThsdvl"] as? String)?.let { meriharidcCntObjCmqtyThsdvl ->
                        trafficData["meriharidcCntObjCmqtyThsdvl"] = meriharidcCntObjCmqtyThsdvl
                    }

                    // staircaseMaxKbnが「1」の場合はMAX扱い
                    (feeplnInf["staircaseMaxKbn"] as? String)?.let { staircaseMaxKbn ->
                        trafficData["staircaseMaxKbn"] = staircaseMaxKbn
                        // Only the exact string "1" counts as MAX. isMax then forces the
                        // remaining-capacity path and the HYBRID type below.
                        isMax = staircaseMaxKbn == "1"
                    }

                    // maxDataVlmThsdvl
                    (feeplnInf["maxDataVlmThsdvl"] as? String)?.let { maxDataVlmThsdvl ->
                        trafficData["maxDataVlmThsdvl"] = maxDataVlmThsdvl
                    }

                    (feeplnInf["allstarPck2EntMediumFlg"] as? String)?.let { allstarPck2EntMediumFlg ->
                        trafficData["allstarPck2EntMediumFlg"] = allstarPck2EntMediumFlg
                    }
                }

                (cnt["auInf"] as? HashMap<String, Any>)?.let { auInf ->
                    // auconTrm
                    auInf["auconTrm"]?.let { auconTrm ->
                        trafficData["auconTrm"] = auconTrm
                    }

                    // 回線使用月数
                    (auInf["mblUseMos"] as? String)?.let { mblUseMos ->
                        trafficData["mblUseMos"] = mblUseMos
                    }

                    // ntwClf
                    (auInf["ntwClf"] as? String)?.let { ntwClf ->
                        trafficData["ntwClf"] = ntwClf
                    }

                    // termkb
                    (auInf["termkb"] as? String)?.let { termkb ->
                        trafficData["termkb"] = termkb
                    }
                }

                // それ以外データ
                trafficData["type"] = AppConst.MyauTrafficDataType.MESSAGE.rawValue

                // stsCdが「空白」or「A25」の場合
                val isShowablePlan = isShowablePlan(stsCd)

                // When the status is blank or A25, the line shows usage figures. Any other status
                // shows a status message instead.
                if (isShowablePlan) {
                    // whlmoLfeeRefInf
                    (cnt["whlmoLfeeRefInf"] as? HashMap<String, Any>)?.let { whlmoLfeeRefInf ->
                        whlmoLfeeRefInf["ulCmDomeGbs"]?.let {
                            // Each usage figure is copied only when it parses as a number of at
                            // least zero. Negative or non-numeric values leave the key absent
                            // rather than stored as an error.
                            if ((it is String) && (it.toDoubleOrNull()?.let { value -> value >= 0.0 } == true)) {
                                trafficData["ulCmDomeGbs"] = it
                            }
                        }
                        whlmoLfeeRefInf["domeCmKbs"]?.let {
                            if ((it is String) && (it.toDoubleOrNull()?.let { value -> value >= 0.0 } == true)) {
                                // Converted with StringUtil.convertKb to the GB unit, formatted as
                                // "0.00" with floor rounding, unlike ulCmDomeGbs above, which is
                                // copied as received.
                                trafficData["domeCmKbs"] = StringUtil.convertKb(
                                    it,
                                    AppConst.DataUnit.GB,
                                    DecimalFormat("0.00"),
                                    AppConst.RoudingType.FLOOR
                                )
                            }
                        }
                        whlmoLfeeRefInf["ulCmNewWdfamKbs"]?.let {
                            if ((it is String) && (it.toDoubleOrNull()?.let { value -> value >= 0.0 } == true)) {
                                trafficData["ulCmNewWdfamKbs"] = StringUtil.convertKb(
                                    it,
                                    AppConst.DataUnit.GB,
                                    DecimalFormat("0.00"),
                                    AppConst.RoudingType.FLOOR
                                )
                            }
                        }
                        whlmoLfeeRefInf["fbCmDomeKkbs"]?.let {
                            if ((it is String) && (it.toDoubleOrNull()?.let { value -> value >= 0.0 } == true)) {
                                trafficData["fbCmDomeKkbs"] = StringUtil.convertKb(
                                    it,
                                    AppConst.DataUnit.GB,
                                    DecimalFormat("0.00"),
                                    AppConst.RoudingType.FLOOR
                                )
                            }
                        }

                        (whlmoLfeeRefInf["newWdfamUsgf"] as? String)?.let {
                            // Copied as received with no numeric check.
                            trafficData["newWdfamUsgf"] = it
                        }

                        whlmoLfeeRefInf["glblpsGsmDataCmPktSu"]?.let {
                            if ((it is String) && (it.toDoubleOrNull()?.let { value -> value >= 0.0 } == true)) {
                                trafficData["glblpsGsmDataCmPktSu"] = StringUtil.convertKb(
                                    it,
                                    AppConst.DataUnit.GB,
                                    DecimalFormat("0.00"),
                                    AppConst.RoudingType.FLOOR
                                )
                            }
                        }

                        (whlmoLfeeRefInf["meriharidcCntObjCmqtyGbyteSu"] as? String)?.let {
                            trafficData["meriharidcCntObjCmqtyGbyteSu"] = it
                        }

                        whlmoLfeeRefInf["hsmHspamMfeeSumup"]?.let {
                            if ((it is String) && (it.toDoubleOrNull()?.let { value -> value >= 0.0 } == true)) {
                                // Formatted with TextUtils2.formatSizeMb using a Japanese-locale
                                // "0.00" pattern. parseRouterPlanForWidget later reads this value
                                // as the router figure.
                                trafficData["hsmHspamMfeeSumup"] = TextUtils2.formatSizeMb(it, DecimalFormat("0.00", DecimalFormatSymbols(Locale.JAPAN)))
                            }
                        }
                    }

                    // dtchrgOpEntInf
                    val dtchrgOpEntInf = (cnt["dtchrgOpEntInf"] as? HashMap<String, Any>) ?: hashMapOf()
                    // A missing dtchrgOpEntInf or value gives "", which is not "02" and so leads
                    // to the usage-volume branch unless isMax is set.
                    val dtchrgopentum = (dtchrgOpEntInf["dtchrgopentum"] as? String) ?: ""
                    trafficData["dtchrgopentum"] = dtchrgopentum

                    // The remaining-capacity path runs when dtchrgopentum is "02" or the plan is
                    // MAX. value and maxValue start empty and are filled only if data is found.
                    if (dtchrgopentum == "02" || isMax) {
                        // データ定額・MAX・ピタットプランの場合
                        trafficData["value"] = ""
                        trafficData["maxValue"] = ""
                        // The type is chosen in priority order: HYBRID for MAX, then UNLIMITED,
                        // then PITATTO for tiered plans, and DCOP otherwise.
                        if (isMax) {
                            trafficData["type"] = AppConst.MyauTrafficDataType.HYBRID.rawValue
                        } else if (unlimitedPlanType == AppConst.UnlimitedPlanType.UNLIMITED_PLAN) {
                            trafficData["type"] = AppConst.MyauTrafficDataType.UNLIMITED.rawValue
                        } else {
                            val isPitatto = isPitattoPlan(cnt)
                            if (isPitatto) {
                                trafficData["type"] = AppConst.MyauTrafficDataType.PITATTO.rawValue
                            } else {
                                trafficData["type"] = AppConst.MyauTrafficDataType.DCOP.rawValue
                            }
                        }

                        // The lookup uses the line's raw "auconid" field, not the errorInfo
                        // fallback used for trafficData["auconid"].
                        val zanDataCapctyInf = getZanDataCapctyInf(cnt["auconid"] as? String)
                        val zanDataCapcty = (zanDataCapctyInf["zanDataCapcty"] as? String) ?: ""
                        // For the widget, value is set even when the remaining capacity is blank,
                        // so the key is always present there.
                        if (zanDataCapcty.isNotBlank() || isFromWidget) {
                            trafficData["value"] = zanDataCapcty
                            trafficData["zanDataCapcty"] = zanDataCapcty
                            (cnt["whlmoLfeeRefInf"] as? HashMap<String, Any>)?.let { whlmoLfeeRefInf ->
                                val lteCmTlamrglThsdvlGbyteSu = whlmoLfeeRefInf["lteCmTlamrglThsdvlGbyteSu"]
                                // maxValue is set only when the threshold is a number greater than
                                // zero. Otherwise it keeps the empty string set above.
                                if ((lteCmTlamrglThsdvlGbyteSu is String) && ((lteCmTlamrglThsdvlGbyteSu.toDoubleOrNull() ?: 0.0)) > 0.0) {
                                    trafficData["maxValue"] = lteCmTlamrglThsdvlGbyteSu
                                }
                            }
                        }
                        (zanDataCapctyInf["cntmCovAmountZanDataVlm"] as? String)?.let {
                            trafficData["cntmCovAmountZanDataVlm"] = it
                        }
                        (zanDataCapctyInf["buyZanDataVlm"] as? String)?.let {
                            trafficData["buyZanDataVlm"] = it
                        }
                        (zanDataCapctyInf["buyDataVldPrd"] as? String)?.let {
                            trafficData["buyDataVldPrd"] = it
                        }
                        (zanDataCapctyInf["nowZanDataVlm"] as? String)?.let {
                            trafficData["nowZanDataVlm"] = it
                        }
                        (zanDataCapctyInf["stepChrPlanStepNum"] as? String)?.let {
                            trafficData["stepChrPlanStepNum"] = it
                        }
                        (cnt["whlmoLfeeRefInf"] as? HashMap<String, Any>)?.let { whlmoLfeeRefInf ->
                            trafficData["isCorrectDataUseVlm"] = (whlmoLfeeRefInf["dataUseVlm"] as? String)?.toFloatOrNull() != null
                            trafficData["dataUseVlm"] = (whlmoLfeeRefInf["dataUseVlm"] as? String) ?: ""
                            trafficData["lfeeImprtFinYmd"] = (whlmoLfeeRefInf["lfeeImprtFinYmd"] as? String) ?: ""
                        }
                    } else {
                        // LTE・パケットプランの場合
                        val whlmoLfeeRefInf = cnt["whlmoLfeeRefInf"]
                        if (whlmoLfeeRefInf is HashMap<*, *>) {
                            // For the widget, a non-empty dataUseVlm makes the line LTE even when
                            // auInf is missing, so it is not left as MESSAGE.
                            if (isFromWidget) {
                                val widgetDataUseVlm = whlmoLfeeRefInf["dataUseVlm"] as? String
                                if (!widgetDataUseVlm.isNullOrEmpty()) {
                                    trafficData["dataUseVlm"] = widgetDataUseVlm
                                    trafficData["type"] = AppConst.MyauTrafficDataType.LTE.rawValue
                                }
                            }
                            val auInf = cnt["auInf"]
                            // value and type are decided only when auInf has a string ntwClf.
                            // Without it, the line keeps whatever type was set earlier.
                            if (auInf is HashMap<*, *>) {
                                (auInf["ntwClf"] as? String)?.let { ntwClf ->
                                    trafficData["lfeeImprtFinYmd"] = (whlmoLfeeRefInf["lfeeImprtFinYmd"] as? String) ?: ""
                                    val dataUseVlm = (whlmoLfeeRefInf["dataUseVlm"] as? String) ?: ""
                                    val dataUseVlmValue = dataUseVlm.toDoubleOrNull() ?: 0.0
                                    // PACKET is chosen only when the network class is not L or A
                                    // and dataUseVlm is not above zero, with non-numeric values
                                    // counted as 0. For example, ntwClf "E" with dataUseVlm ""
                                    // gives PACKET with value from pktUseVlm, or "0" if that is
                                    // missing. ntwClf "L" always gives LTE.
                                    if (!isLte(ntwClf) && !(dataUseVlmValue > 0.0)) {
                                        val pktUseVlm = (whlmoLfeeRefInf["pktUseVlm"] as? String) ?: "0"
                                        trafficData["value"] = pktUseVlm
                                        trafficData["pktUseVlm"] = pktUseVlm
                                        trafficData["type"] = AppConst.MyauTrafficDataType.PACKET.rawValue
                                    } else {
                                        trafficData["value"] = dataUseVlm
                                        trafficData["dataUseVlm"] = dataUseVlm
                                        trafficData["type"] = AppConst.MyauTrafficDataType.LTE.rawValue
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Lines whose status cannot show usage stay MESSAGE. The status code selects
                    // the message text from ResourceManager general data, and unknown codes use
                    // MSG_STS_CD_OTHER.
                    trafficData["type"] = AppConst.MyauTrafficDataType.MESSAGE.rawValue

                    trafficData["message"] = when (stsCd) {
                        AppConst.StsCd.A11.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A11")
                        }
                        AppConst.StsCd.A12.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A12")
                        }
                        AppConst.StsCd.A22.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A22")
                        }
                        AppConst.StsCd.A23.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A23")
                        }
                        AppConst.StsCd.A24.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A24")
                        }
                        AppConst.StsCd.A26.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A26")
                        }
                        AppConst.StsCd.A28.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A28")
                        }
                        AppConst.StsCd.A29.rawValue -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_A29")
                        }
                        else -> {
                            ResourceManager.getGeneralData("MSG_STS_CD_OTHER")
                        }
                    }

                    // dtchrgopentum is stored on message lines as well, so every shown line
                    // carries the key.
                    val dtchrgOpEntInf = (cnt["dtchrgOpEntInf"] as? HashMap<String, Any>) ?: hashMapOf()
                    val dtchrgopentum = (dtchrgOpEntInf["dtchrgopentum"] as? String) ?: ""
                    trafficData["dtchrgopentum"] = dtchrgopentum
                }

                // The flags below are added only for widget calls. The in-app screen never
                // receives them.
                if (isFromWidget) {
                    trafficData["isShowablePlan"] = isShowablePlan

                    // Corporate customers never count as target plans. Otherwise a line counts
                    // when it is not 3G and is not blacklisted.
                    trafficData["isTargetPlan"] = when {
                        isCorporate -> {
                            false
                        }
                        else -> {
                            checkTargetPlanWithContractInfo(cnt, stsCd)
                        }
                    }

                    trafficData["isValidPlanInfo"] = isValidPlanInfo(cnt)

                    val isNotPovoPlan = isNotPovoPlan(apynOpcd)
                    trafficData["isNotPovoPlan"] = isNotPovoPlan

                    val isNotNewUqPlan = isNotNewUqPlan(cnt)
                    trafficData["isNotNewUqPlan"] = isNotNewUqPlan

                    // eSIM availability is decided by MyauFaceDataParseLogic from the status, the
                    // resolved auconid and the two plan flags computed just above.
                    val isNotEsimAvailable = isNotEsimAvailable(stsCd, auconId, isNotPovoPlan, isNotNewUqPlan)
                    trafficData["isNotEsimAvailable"] = isNotEsimAvailable
                    // Replaces the earlier ulPln-based isFlatPlan. isFlatPlan reads
                    // trafficData["type"], so it must run after the type has been finally chosen.
                    trafficData["isFlatPlan"] = isFlatPlan(cnt, trafficData)
                }

                trafficDataList.add(trafficData)
            }

            // With no qualifying lines, the list holds a single MESSAGE entry with the "no data"
            // text, so consumers always get at least one item.
            if (trafficDataList.isEmpty()) {
                trafficDataList.add(
                    hashMapOf("message" to ContextUtil.getString(
                        R.string.msg_no_data
                    ),
                        "type" to AppConst.MyauTrafficDataType.MESSAGE.rawValue
                    )
                )
            }

            // The stored "dropdownData" map is reused, or a new one is made, and its telNoList is
            // replaced. Other keys already stored there are kept.
            val dropdownData = DataMapper.getDataMap("dropdownData") ?: hashMapOf()
            dropdownData["telNoList"] = dropdownList

            val telData = hashMapOf("trafficDataList" to trafficDataList, "dropdownData" to dropdownData)

            return telData as HashMap<String, Any>
        }
        // region ウィジェットデータ制御
        /**
         * ウィジェットデータ制御
         *
         * @param trafficDataList 表示用データリスト
         * @return 制御済みウィジェットデータリスト
         */
        fun parseWidgetData(
                trafficDataList: ArrayList<HashMap<String, Any>>,
                is0248Error: Boolean = false,
                is0423Error: Boolean = false
            ): ArrayList<HashMap<String, Any>> {
            // 0423電話番号リスト取得
            val if0423ConInfLst = getif0423ConInfLst()

            // Reshapes each entry in place and writes the result back at the same index. The
            // checks run in order and a later match overrides an earlier one. For example, a
            // HYBRID entry whose hybridPlanType is MAX goes through parseDataMaxPlanForWidget,
            // while HYBRID_TRANSITION keeps the entry as built. All helpers edit the map they
            // receive and return it, so adjustedTrafficData and dict are the same object.
            trafficDataList.forEachIndexed { index, dict ->
                // type
                val type = dict["type"] as? String
                // ハイブリットプランパターン
                
                var hybridPlanType = AppConst.HybridPlanType.NONE
                
                
                // Only HYBRID entries get a hybrid pattern. All others keep NONE, which is still
                // written into the entry below.
                if (type == AppConst.MyauTrafficDataType.HYBRID.rawValue) {
                    hybridPlanType = getHybridPlanType(dict)
                }
                
                // データ定額プランダイレクト表示パターン
                var adjustedTrafficData: HashMap<String, Any>
                
                
                
                // lte / パケ死の場合
                if (type == AppConst.MyauTrafficDataType.LTE.rawValue || type == AppConst.MyauTrafficDataType.PACKET.rawValue) {
                    // データ利用量（dataUseVlm）をvalueにセットする
                    adjustedTrafficData = parseNoDcopPlanForWidget(dict)
                } else {
                    adjustedTrafficData = dict
                }

                // ピタットプラン
                if (type == AppConst.MyauTrafficDataType.PITATTO.rawValue || hybridPlanType == AppConst.HybridPlanType.PITATTO) {
                    // PITATTO entries and hybrid entries that fall back to PITATTO are both
                    // rebuilt as tiered plans.
                    adjustedTrafficData = parsePitattoPlanForWidget(dict)
                }

                // データ定額プランの場合
                if (type == AppConst.MyauTrafficDataType.DCOP.rawValue) {
                    adjustedTrafficData = parseFlatPlanForWidget(dict)
                }

                // ハイブリッド移行期間の場合
                if (hybridPlanType == AppConst.HybridPlanType.HYBRID_TRANSITION) {
                    // ハイブリッド移行期間中ウィジェット表示
                    adjustedTrafficData = dict
                }

                // データMAXプランの場合
                if (type == AppConst.MyauTrafficDataType.UNLIMITED.rawValue || hybridPlanType == AppConst.HybridPlanType.MAX) {
                    adjustedTrafficData = parseDataMaxPlanForWidget(dict)
                }

                // The router check reads termkb and ntwClf from the original entry, but replaces
                // value on the already adjusted data, so the router figure wins over the value set
                // by every branch above.
                if (isRouterPlan(dict)) {
                    adjustedTrafficData = parseRouterPlanForWidget(adjustedTrafficData)
                }

                // ハイブリッドプランパターンを追加
                adjustedTrafficData["hybridPlanType"] = hybridPlanType.rawValue

                // The auconid is read after the reshaping, from the same map, and is used to find
                // this line's daily usage in the 0423 data.
                var auconid = (trafficDataList[index]["auconid"] as? String) ?: ""
                // データ利用エリア
                trafficDataList[index] = parseDataUseAreaForWidget(adjustedTrafficData, auconid, if0423ConInfLst)
                // Runs last, so when the 0248 call failed, the capacity and graph keys set by the
                // steps above are removed again.
                trafficDataList[index] = parseAutoUpdateError(trafficDataList[index], is0248Error, is0423Error) as HashMap<String, Any>
            }

            return trafficDataList
        }
        // endregion

        private fun parsePitattoPlanForWidget(trafficData: HashMap<String, Any>): HashMap<String, Any> {
            // A HYBRID entry that reaches here counts as over the cap. The type is rewritten to
            // PITATTO, so the original type must be captured first.
            val isOverCap: Boolean = trafficData["type"] == AppConst.MyauTrafficDataType.HYBRID.rawValue
            trafficData["type"] = AppConst.MyauTrafficDataType.PITATTO.rawValue

            val zanDataCapcty = (trafficData["zanDataCapcty"] as? String) ?: ""
            val maxStepSu = (trafficData["maxStepSu"] as? String) ?: ""
            val stepChrPlanStepNum: String = (trafficData["stepChrPlanStepNum"] as? String) ?: ""

            // graphMaxValue・graphValue
            trafficData["graphMaxValue"] = (trafficData["maxValue"] as? String) ?: ""
            // graphMaxValue first mirrors maxValue as built by parseTelData, and is then replaced
            // below by the tariff of the current step.
            trafficData["graphValue"] = (trafficData["value"] as? String) ?: ""

            // isFullUsage
            trafficData["isFullUsage"] = AppVersionUtils.isZeroNumber(zanDataCapcty) && maxStepSu.isNotEmpty() && maxStepSu == stepChrPlanStepNum && !isOverCap

            // 現在の段階の料金を最大値として設定
            val maxValue = parsePitattoMaxValue(trafficData)
            // The step tariff becomes both maxValue and graphMaxValue, and is "" when the step or
            // tariff list is unusable.
            trafficData["maxValue"] = maxValue
            trafficData["graphMaxValue"] = maxValue

            return parseInvalidPitattoPlanForWidget(trafficData)
        }

        /**
         * Marks tiered-plan entries whose data cannot be trusted. isGraphError is set from the
         * remaining-volume fields, maxValue is cleared when the remaining capacity is not numeric,
         * and value, maxValue and step are all cleared when the step tariff is missing or any
         * tariff is not an integer. graphMaxValue is left as set by the caller.
         */
        private fun parseInvalidPitattoPlanForWidget(dict: HashMap<String, Any>): HashMap<String, Any> {
            // ピタットプランの場合(マスタ情報などの受信失敗の場合)
            val zanDataCapcty = (dict["zanDataCapcty"] as? String) ?: ""
            // isGraphError
            dict["isGraphError"] = isWidgetGraphError(dict)
            // 残パケ容量チェック
            if (zanDataCapcty.toDoubleOrNull() == null) {
                dict["maxValue"] = ""
            }
            // 料金プランが正しい設定かどうかチェック
            val maxValue = parsePitattoMaxValue(dict)
            // parsePitattoMaxValue is called again, so this check does not depend on the maxValue
            // possibly cleared just above.
            if (maxValue.isEmpty() || isInvalidTariff(dict)) {
                dict["value"] = ""
                dict["maxValue"] = ""
                dict["stepChrPlanStepNum"] = ""
            }
            return dict
        }

        // データ定額プラン
        private fun parseFlatPlanForWidget(trafficData: HashMap<String, Any>): HashMap<String, Any> {
            // Prepares a flat data plan entry. Graph values mirror value and maxValue, and full
            // usage means a zero remaining capacity. maxValue is then normalised so that an empty
            // one becomes "0", before the invalid-data checks run.
            val zanDataCapcty = (trafficData["zanDataCapcty"] as? String) ?: ""
            trafficData["graphMaxValue"] = (trafficData["maxValue"] as? String) ?: ""
            trafficData["graphValue"] = (trafficData["value"] as? String) ?: ""
            trafficData["isFullUsage"] = AppVersionUtils.isZeroNumber(zanDataCapcty)
            val maxValue = parseFlatMaxValue(trafficData)
            trafficData["maxValue"] = maxValue
            trafficData["graphMaxValue"] = maxValue
            return parseInvalidFlatPlanForWidget(trafficData)
        }

        /**
         * Sets isGraphError and clears maxValue, but not graphMaxValue, when the remaining
         * capacity is not numeric. For example, zanDataCapcty "" leaves graphMaxValue "0" and
         * maxValue "".
         */
        private fun parseInvalidFlatPlanForWidget(dict: HashMap<String, Any>): HashMap<String, Any> {
            // データ定額プランの場合(マスタ情報などの受信失敗の場合)
            val zanDataCapcty = (dict["zanDataCapcty"] as? String) ?: ""
            // isGraphError
            dict["isGraphError"] = isWidgetGraphError(dict)
            // 残パケ容量チェック
            if (zanDataCapcty.toDoubleOrNull() == null) {
                dict["maxValue"] = ""
            }
            return dict
        }

        // データMAXプラン
        private fun parseDataMaxPlanForWidget(trafficData: HashMap<String, Any>): HashMap<String, Any> {
            // For MAX and unlimited plans, the displayed value is the domestic usage in GB
            // (ulCmDomeGbs), or "" when that was not stored because it was missing or negative.
            trafficData["type"] = AppConst.MyauTrafficDataType.UNLIMITED.rawValue
            trafficData["value"] = (trafficData["ulCmDomeGbs"] as? String) ?: ""
            return trafficData
        }

        /**
         * LTE and PACKET entries show dataUseVlm. A PACKET entry whose value came from pktUseVlm
         * therefore gets its value replaced by dataUseVlm, or "" if dataUseVlm was not stored.
         */
        private fun parseNoDcopPlanForWidget(trafficData: HashMap<String, Any>): HashMap<String, Any> {
            // lteとパケ死の場合はdataUseVlmで表示
            trafficData["value"] = (trafficData["dataUseVlm"] as? String) ?: ""
            return trafficData
        }

        /**
         * For router lines, the value is hsmHspamMfeeSumup when the network is SA or the figure is
         * above zero, and dataUseVlm otherwise. A missing figure blanks the value. For example,
         * ntwClf LTE with "0.00" shows dataUseVlm, while "1.50" shows "1.50".
         */
        private fun parseRouterPlanForWidget(parsedData: HashMap<String, Any>): HashMap<String, Any> {
            val hsmHspamMfeeSumup = (parsedData["hsmHspamMfeeSumup"] as? String) ?: ""
            if (hsmHspamMfeeSumup.isNotEmpty()) {
                // 5G SAの場合またはhsmHspamMfeeSumupが0より大きい場合はhsmHspamMfeeSumupを表示
                val ntwClf = parsedData["ntwClf"] as? String ?: ""
                if (ntwClf == AppConst.NtwClf.SA.rawValue || hsmHspamMfeeSumup.toDouble() > 0.0) {
                    parsedData["value"] = hsmHspamMfeeSumup
                } else {
                    parsedData["value"] = (parsedData["dataUseVlm"] as? String) ?: ""
                }
            } else {
                parsedData["value"] = ""
            }
            return parsedData
        }

        /**
         * Returns the tariff of the current step, using 1-based step numbers. For example,
         * tariffInf ["1000","2000","3000"] with stepChrPlanStepNum "2" gives "2000", while "0",
         * "4" or a non-number gives "". A non-string element also gives "".
         */
        private fun parsePitattoMaxValue(trafficData: HashMap<String, Any>): String {
            val tariffInf = trafficData["tariffInf"] as? ArrayList<Any>
            val stepChrPlanStepNum: String = (trafficData["stepChrPlanStepNum"] as? String) ?: ""
            var maxValue = ""
            tariffInf?.let {
                stepChrPlanStepNum.toIntOrNull()?.let { stepChrPlanStepNumInt ->
                    if (it.size > 0 && stepChrPlanStepNumInt >= 1 && stepChrPlanStepNumInt <= it.size) {
                        (it[stepChrPlanStepNumInt - 1] as? String)?.let { stepChrPlanTariffInf ->
                            maxValue = stepChrPlanTariffInf
                        }
                    }
                }
            }
            return maxValue
        }

        /**
         * An empty or missing maxValue becomes "0". Any other value is returned unchanged.
         */
        private fun parseFlatMaxValue(trafficData: HashMap<String, Any>): String {
            return (trafficData["maxValue"] as? String ?: "").ifEmpty { "0" }
        }

        /**
         * データ利用エリア加工
         *
         * @param parsedData データ制御後の表示用データ
         * @param targetAuconid 対象のauconid
         * @param if0423ConInfLst 0423の契約情報リスト
         * @return 制御後のデータ利用量情報
         */
        private fun parseDataUseAreaForWidget(
            parsedData: HashMap<String, Any>,
            targetAuconid: String,
            if0423ConInfLst: ArrayList<HashMap<String, Any>>
        ): HashMap<String, Any> {
            // 一般化対応時の処理
            if (GeneralApiDataKeyUtil().isUseGeneralApiFor2408()) {
                // In general API mode the daily usage comes from MyauFaceDataParseLogic, which
                // receives the same arguments.
                return MyauFaceDataParseLogic.parseDataUseAreaForWidget(parsedData, targetAuconid, if0423ConInfLst)
            }

            // 対象auconidのデータを抜き出す
            val dictSource = if0423ConInfLst.firstOrNull { it["auconid"] == targetAuconid } ?: return parsedData

            // The entry is returned unchanged when no 0423 line has this auconid or the line has
            // no dailyInf. In that case no chart keys are added at all.
            val dailyInf = dictSource["dailyInf"] as? HashMap<String, Any> ?: return parsedData

            // データ利用量チャートデータを取得
            val lteCmPktUseVlmInfDaily = dailyInf["lteCmPktUseVlmInfDaily"] as? ArrayList<HashMap<String, Any>> ?: arrayListOf()

            // A missing daily list still produces the single placeholder chart point from
            // parseWeeklyChartData.
            parsedData["weeklyChartData"] = parseWeeklyChartData(lteCmPktUseVlmInfDaily)

            // 直近の利用日とデータ利用量のセット
            val recentData = lteCmPktUseVlmInfDaily.firstOrNull() ?: hashMapOf()
            // The first daily entry is treated as the most recent use. With no entries, both the
            // date and the formatted value come from empty strings.
            val recentDataUseDate = (recentData["lteUseymd"] as? String) ?: ""
            val recentDataUseValue = (recentData["ltePktSuGbs"] as? String) ?: ""

            parsedData["recentDataUseDate"] = recentDataUseDate

            parsedData["recentDataUseValue"] = TextUtils2.formatNumber(recentDataUseValue, DecimalFormat("0.00", DecimalFormatSymbols(Locale.JAPAN)))

            return parsedData
        }

        /**
         * グラフデータの成形
         *
         * @param weeklyData 0423の契約情報配下にある利用量リスト
         * @return グラフデータ
         */
        private fun parseWeeklyChartData(weeklyData: ArrayList<HashMap<String, Any>>): ArrayList<HashMap<String, String>> {
            // デフォルトのグラフデータでリターン
            if (weeklyData.isEmpty()) {
                // Empty input gives one placeholder point, so the chart always has data. Non-empty
                // input in which every entry is skipped gives an empty list instead.
                return arrayListOf(hashMapOf("date" to "", "value" to "0"))
            }

            val chartDataList: ArrayList<HashMap<String, String>> = arrayListOf()

            // The limit counts list positions, not kept points. With nine entries where the third
            // has no date, only positions 0 to 6 are looked at, so six points result.
            for ((index, dict) in weeklyData.withIndex()) {
                // 8日以降のデータがあっても7日分表示
                if (index >= 7) {
                    break
                }

                // 対象日付がない場合は処理しない
                val date: String = (dict["lteUseymd"] as? String) ?: ""

                // データ利用量が不正の場合は処理しない
                val dataVlm: String = (dict["ltePktSuGbs"] as? String) ?: ""

                if (date.isEmpty() || dataVlm.isEmpty()) {
                    continue
                }

                val chartData = hashMapOf<String, String>()
                // 表示用のフォーマットに変換
                val changedDate = DateUtil.dateFormat(date, "yyyyMMdd", "d")
                val changedValue = TextUtils2.formatNumber(dataVlm, DecimalFormat("0.00", DecimalFormatSymbols(Locale.JAPAN)))

                chartData["date"] = changedDate
                chartData["value"] = changedValue

                chartDataList.add(chartData)
            }
            return chartDataList
        }

        /**
         * When 0248 failed, the capacity, step, graph and value keys are removed so that no stale
         * figures are shown. When 0423 failed, the chart error message is added. Both can apply to
         * the same entry.
         */
        private fun parseAutoUpdateError(
            parsedData: HashMap<String, Any>,
            is0248Error: Boolean,
            is0423Error: Boolean
        ): HashMap<String, Any> {
            if (is0248Error) {
                val removeItems = arrayListOf("zanDataCapcty", "maxValue", "stepNum", "stepChrPlanStepNum", "graphMaxValue", "graphValue", "cntmCovAmountZanDataVlm", "buyZanDataVlm", "value")
                removeItems.forEach {
                    parsedData.remove(it)
                }
            }
            if (is0423Error) {
                parsedData["dataUseErrorMsg"] = ContextUtil.getString(R.string.widget_msg_failed_get_chart_info)
            }

            return parsedData
        }

        /**
         * Reads conInfLst under dataUseVlmHisGetResEntity from the stored 0423 data. Any missing
         * level gives an empty list, so no entry gets chart data.
         */
        private fun getif0423ConInfLst(): ArrayList<HashMap<String, Any>> {
            // 一般化対応時の処理
            if (GeneralApiDataKeyUtil().isUseGeneralApiFor2408()) {
                return MyauFaceDataParseLogic.getif0423ConInfLst()
            }
            return ((IFDataProvider.getOIFWBWII0423()["dataUseVlmHisGetResEntity"] as? HashMap<String, Any>)
                ?: hashMapOf()
                    )["conInfLst"] as? ArrayList<HashMap<String, Any>> ?: arrayListOf()
        }

        /**
         * A tariff list is invalid when it is empty or any element is not an integer string. For
         * example, ["1000","2000"] is valid, while ["1000","1.5"] or [] is invalid.
         */
        private fun isInvalidTariff(trafficData: HashMap<String, Any>): Boolean {
            val tariff = (trafficData["tariffInf"] as? ArrayList<Any>) ?: arrayListOf()
            if (tariff.isEmpty()) {
                return true
            }
            tariff.forEach {
                if ((it as? String)?.toIntOrNull() == null) {
                    return true
                }
            }
            return false
        }

        /**
         * An empty map is an error. Each of the three remaining-volume fields defaults to "0" when
         * missing or non-string, so only a present but non-numeric string counts as an error. For
         * example, nowZanDataVlm "abc" gives true, while all keys absent gives false.
         */
        private fun isWidgetGraphError(trafficData: HashMap<String, Any>): Boolean {
            if (trafficData.isEmpty()) {
                return true
            }
            val nowZanDataVlm = (trafficData["nowZanDataVlm"] as? String ?: "0").toDoubleOrNull()
            val cntmCovAmountZanDataVlm = (trafficData["cntmCovAmountZanDataVlm"]  as? String ?: "0").toDoubleOrNull()
            val buyZanDataVlm = (trafficData["buyZanDataVlm"] as? String ?: "0").toDoubleOrNull()
            if (nowZanDataVlm == null || cntmCovAmountZanDataVlm == null || buyZanDataVlm == null) {
                return true
            }
            return false
        }

        // 0248の契約情報からauconidを取得
        fun getAuConId(conInf: HashMap<*, *>): String {
            // The line's own auconid wins when it is non-empty. Otherwise the first error item is
            // used if its name is "auconid", and "" is returned when neither applies.
            var auconid = (conInf["auconid"] as? String) ?: ""

            // auconidが取得できていたらリターン
            if (auconid.count() > 0) {
                return auconid
            }

            // 先頭のエラー項目がauconidの場合はその値を使用
            val errorInfo = conInf["errorInfo"] as? HashMap<String, Any>
            val errorData = DictionaryUtil.getErrorItems(errorInfo)?.firstOrNull()
            if (errorData != null && errorData["name"] as? String == "auconid") {
                auconid = (errorData["value"] as? String) ?: ""
            }
            return auconid
        }

        /**
         * Only "L" and "A" count as LTE for the PACKET and LTE choice in parseTelData.
         */
        fun isLte(nwKbn: String): Boolean {
            return nwKbn == "L" || nwKbn == "A"
        }

        /**
         * ルータプランかどうか判定
         *
         * @param trafficData 通信データ
         * @return true or false
         */
        // region ルータプラン判定
        private fun isRouterPlan(
            trafficData: HashMap<String, Any>
        ): Boolean {
            // Router lines need termkb "W" and an LTE or NSA network. SA counts only when the
            // general data flag RELEASE_FULL_WIDGET_5G_SA is "1", and all other network classes
            // return false.
            return (trafficData["termkb"] as? String ?: "") == "W" && when ((trafficData["ntwClf"] as? String ?: "")) {
                AppConst.NtwClf.LTE.rawValue, AppConst.NtwClf.NSA.rawValue -> true
                // 5GSAはリリースフラグが立っている場合はルータプランになる
                AppConst.NtwClf.SA.rawValue -> ResourceManager.getGeneralData(
                    "RELEASE_FULL_WIDGET_5G_SA") == "1"
                else -> false
            }
        }
        // endregion

        private fun isPitattoPlan(conInf: HashMap<*, *>): Boolean {
            // A tiered plan has ulPln "N" and at least one step. toString() turns a missing value
            // into "null", which fails both tests, so a missing feeplnInf also gives false.
            if (conInf.isEmpty()) {
                return false
            }
            (conInf["feeplnInf"] as? HashMap<String, Any>)?.let { feeplnInf ->
                val ulPln = (feeplnInf["ulPln"]).toString()
                val maxStepSu = (feeplnInf["maxStepSu"]).toString().toIntOrNull() ?: 0
                return ulPln == "N" && maxStepSu >= 1
            }
            return false
        }

        /**
         * Delegates to MyauFaceDataParseLogic, which decides the plan type from the same three
         * arguments.
         */
        fun getUnlimitedPlanType(ulPln: String, isFromWidget: Boolean, meriharidcObjPlnkb: String?): AppConst.UnlimitedPlanType {
            return MyauFaceDataParseLogic.getUnlimitedPlanType(ulPln, isFromWidget, meriharidcObjPlnkb)
        }

        /**
         * A widget entry is a flat plan only when its final type is DCOP and feeplnInf exists with
         * dtchrgopentum non-empty and not "01". maxStepSu, ulPln and meriharidcObjPlnkb must also
         * be strings, though they may be empty.
         */
        private fun isFlatPlan(conInf: HashMap<*, *>, trafficData: HashMap<String, Any>): Boolean {
            val isFlatPlan = trafficData["type"] == AppConst.MyauTrafficDataType.DCOP.rawValue

            if (!isFlatPlan) {
                return false
            }

            if (conInf.isEmpty()) {
                return false
            }

            (conInf["feeplnInf"] as? HashMap<String, Any>)?.let { feeplnInf ->
                val maxStepSu = feeplnInf["maxStepSu"]
                val ulPln = feeplnInf["ulPln"]
                val meriharidcObjPlnkb = feeplnInf["meriharidcObjPlnkb"]
                val dtchrgopentum = (conInf["dtchrgOpEntInf"] as? HashMap<String, Any>)?.get("dtchrgopentum") as? String
                return !dtchrgopentum.isNullOrEmpty() && dtchrgopentum != "01" && maxStepSu is String && ulPln is String && meriharidcObjPlnkb is String
            }

            return false
        }

        // endregion

        fun parseImportantNews(inputData: Map<String, Any>): Map<String, Any> {
            // Expects "content" to be an already decoded map, not a JSON string. importantList is
            // always present, but importantInfoDispFlg and the timestamps are set only when the
            // items list exists.
            val response: HashMap<String, Any> = hashMapOf()

            val content = (inputData["content"] as? HashMap<String, Any>) ?: hashMapOf()
            val comparisonImportantNewsCategory = (inputData["comparisonImportantNewsCategory"] as? String) ?: ""

            response["importantList"] = arrayListOf<Any>()
            var tempImportantNewsItems: ArrayList<HashMap<String, Any>> = arrayListOf()

            val items = content["items"] as? ArrayList<HashMap<String, Any>>
            if (items != null) {
                items.forEach {  item ->
                    // categoryと比較し、対象データ以外は除外
                    if (!isTargetImportantInfo(item, comparisonImportantNewsCategory)) return@forEach

                    val importantNewsItem: HashMap<String, Any> = hashMapOf()
                    // All text fields are trimmed, and missing ones become "", so the close keys
                    // below are stable across fetches.
                    val link = ((item["link"] as? String) ?: "").trim()
                    importantNewsItem["link"] = link

                    val title = ((item["title"] as? String) ?: "").trim()
                    importantNewsItem["title"] = title

                    // The close key joins link and title. For example, link "a" and title "b" give
                    // "importantInfo_a_b" and the condition key "closeKey_importantInfo_a_b", so
                    // two items with the same link and title share one close state.
                    val closeKey = "importantInfo_" + link + "_" + title
                    importantNewsItem["closeKey"] = closeKey

                    val closeKeyCondition = "closeKey_" + closeKey

                    importantNewsItem["closeKeyCondition"] = closeKeyCondition

                    val pubDate = ((item["pubDate"] as? String) ?: "").trim()
                    importantNewsItem["pubDate"] = pubDate

                    val type = ((item["type"] as? String) ?: "").trim()
                    importantNewsItem["type"] = type

                    val description = ((item["description"] as? String) ?: "").trim()
                    importantNewsItem["description"] = description

                    tempImportantNewsItems.add(importantNewsItem)
                }

                // The flag is the string "true" or "false", not a Boolean.
                response["importantInfoDispFlg"] = if (tempImportantNewsItems.size > 0) "true" else "false"
                response["importantList"] = tempImportantNewsItems
                response["updateTime"] = DateUtil.createUpdateTime()
                response["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
            }

            return response
        }

        /**
         * Each comma-separated item category is trimmed and checked against the comparison list,
         * whose entries are not trimmed. For example, item "x, y" against "y,z" matches, but
         * against "y, z" the entry " z" would not. An empty comparison string never matches.
         */
        private fun isTargetImportantInfo(item: HashMap<String, Any>, comparisonImportantNewsCategory: String): Boolean {
            // カンマ区切りのcategoryのいずれかが比較カテゴリに含まれるか判定
            val categoryStr = item["category"] as? String
            val categorys = categoryStr?.trim()?.split(",") ?: emptyList()
            val comparisonMonList = comparisonImportantNewsCategory.split(",")
            var ret = false
            if (!StringUtil.isEmpty(comparisonImportantNewsCategory)) {
                for (i in categorys.indices) {
                    if (comparisonMonList.contains(categorys[i].trim())) {
                        ret = true
                        break
                    }
                }
            }
            return ret
        }

        /**
         * Reports whether the trimmed content matches comparisonString anywhere, via
         * TextUtils2.findGroups, and returns "true" or "false" as a string with the timestamps.
         */
        fun parseDisasterMessageBoard(inputData: Map<String, Any>): HashMap<String, Any> {
            val response: HashMap<String, Any> = hashMapOf()

            // 受信電文内の「content」項目値を取得
            val content = (inputData["content"] as? String) ?: ""

            // 一致する情報を取得するために、比較エリア都道府県情報を取得
            val comparisonString = (inputData["comparisonString"] as? String) ?: ""

            var disasterMessageBoard = false
            val trimmedContent = content.trim()
            if (!StringUtil.isEmpty(trimmedContent)) {
                // comparisonString is placed into the pattern without escaping, so any regex
                // characters in it act as pattern syntax. An empty comparison string makes any
                // non-empty content match.
                val regex = ".*$comparisonString.*"
                val areaPref = TextUtils2.findGroups(regex, trimmedContent)
                disasterMessageBoard = areaPref != null && areaPref.isNotEmpty()
            }
            response["disasterMessageBoard"] = if (disasterMessageBoard) "true" else "false"

            response["updateTime"] = DateUtil.createUpdateTime()
            response["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
            return response
        }

        /**
         * Only content equal to "1" after trimming gives "true". Any other text, including an
         * empty one, gives "false".
         */
        fun parseDisasterVoiceMessage(inputData: Map<String, Any>): Map<String, Any> {
            val response: HashMap<String, Any> = hashMapOf()

            val content: String = (inputData["content"] as? String) ?: ""
            response["disasterVoiceMessage"] = if (content.trim() == "1") "true" else "false"
            response["updateTime"] = DateUtil.createUpdateTime()
            response["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
            return response
        }

        /**
         * Both sections always exist in the result. emergencyInfo falls back to an empty map, and
         * fvGeneral gets only the two flags that are present, turned into strings.
         */
        fun parseEmergencyInfo(inputData: Map<String, Any>): HashMap<String, Any> {
            val content: String = (inputData["content"] as? String) ?: ""
            val responseData = HashMap<String, Any>()

            val parsedData = parseFaceCommon(content)
            responseData["emergencyInfo"] = hashMapOf<String, Any>()
            val emergencyInfo = parsedData["emergencyInfo"] as? HashMap<String, Any>
            emergencyInfo?.let {
                responseData["emergencyInfo"] = it
            }

            val fvGeneral = hashMapOf<String, Any>()
            responseData["fvGeneral"] = fvGeneral
            val fvGeneralInfo = parsedData["fvGeneral"] as? HashMap<String, Any>
            fvGeneralInfo?.let {
                it["unpaidActiveFlg"]?.let { unpaidActiveFlg ->
                    fvGeneral["unpaidActiveFlg"] = unpaidActiveFlg.toString()
                }
                it["notificationActiveFlg"]?.let { notificationActiveFlg ->
                    fvGeneral["notificationActiveFlg"] = notificationActiveFlg.toString()
                }
            }

            responseData["updateTime"] = DateUtil.createUpdateTime()
            responseData["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
            return responseData
        }

        /**
         * type is the decoded "type" field when it is a string, and "" otherwise, including on a
         * parse error.
         */
        fun parseChatSetting(content: String): HashMap<String, Any> {
            val parsedData = parseFaceCommon(content)

            val responseData = HashMap<String, Any>()

            responseData["type"] = ""

            (parsedData["type"] as? String)?.let {
                responseData["type"] = it
            }

            responseData["updateTime"] = DateUtil.createUpdateTime()
            responseData["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()

            return responseData
        }

        /**
         * Keeps only items that have url, id and name. Each link is built as url + "?id=" + id,
         * with the id not encoded. For example, url "u" and id "7" give "u?id=7". noResult is set
         * to "false" only when at least one item is kept, and no timestamps are added.
         */
        fun parseSelfCare(inputData: Map<String, Any>): HashMap<String, Any> {
            val content = (inputData["content"] as? String) ?: ""
            // The cast holds because parseFaceCommon builds its result with mutableMapOf, whose
            // map is a HashMap subclass.
            val parseResponseData = parseFaceCommon(content) as HashMap<String, Any>

            val responseData: HashMap<String, Any> = hashMapOf()

            responseData["selfCareList"] = arrayListOf<Any>()
            var selfCareItems: ArrayList<HashMap<String, Any>> = arrayListOf()

            val contentDatas = parseResponseData["datas"] as? ArrayList<HashMap<String, Any>>
            if (contentDatas != null) {
                for (contentData in contentDatas) {
                    val selfCareItem: HashMap<String, Any> = hashMapOf()
                    val url = (contentData["url"] as? String) ?: ""

                    val id = (contentData["id"] as? String) ?: ""
                    val name = (contentData["name"] as? String) ?: ""

                    if (StringUtil.isEmpty(url) || StringUtil.isEmpty(id) || StringUtil.isEmpty(name)) {
                        continue
                    }

                    val resultUrl = "$url?id=$id"
                    selfCareItem["url"] = resultUrl
                    selfCareItem["id"] = id
                    selfCareItem["name"] = name

                    selfCareItems.add(selfCareItem)
                }

                responseData["selfCareList"] = selfCareItems

                if (selfCareItems.size > 0) {
                    responseData["noResult"] = "false"
                }
            }

            return responseData
        }

        /**
         * Repro News feed API
         */
        fun parseReproGetNewsFeeds(content: List<NewsFeedEntry>): HashMap<String, Any> {
            // Copies each news feed entry into a plain map in the input order. campaignType is
            // stored as its enum ordinal, absent body and URLs become "", and deliveredAt is
            // formatted as "yyyyMMddHHmmss".
            val response = hashMapOf<String, Any>()

            val result: MutableList<HashMap<String, Any>> = mutableListOf()

            content.forEach {
                val tempData: HashMap<String, Any> = hashMapOf()

                tempData["id"] = it.id
                tempData["campaignType"] = it.campaignType.ordinal
                tempData["deviceID"] = it.deviceID
                tempData["title"] = it.title
                tempData["summary"] = it.summary

                val bodyString: String = StringUtil.toStringOrNull(it.body) ?: ""

                tempData["body"] = bodyString
                val linkUrlItem = it.linkUrl
                val linkUrlString = linkUrlItem?.toString()
                val linkUrl: String = StringUtil.toStringOrNull(linkUrlString) ?: ""
                tempData["linkUrl"] = linkUrl
                val imageUrlItem = it.imageUrl
                val imageUrlString = imageUrlItem?.toString()
                val imageUrl: String = StringUtil.toStringOrNull(imageUrlString) ?: ""
                tempData["imageUrl"] = imageUrl
                val deliveredAtString: String = DateUtil.getCurrentTime("yyyyMMddHHmmss", it.deliveredAt)
                tempData["deliveredAt"] = deliveredAtString
                tempData["shown"] = it.shown
                tempData["read"] = it.read

                result.add(tempData)
            }
            response["result"] = result
            response["updateTime"] = DateUtil.createUpdateTime()
            response["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
            return response
        }

        /**
         * Shown lines need conClf "01" and a status other than A27. The comparison is on the raw
         * value, so a missing conClf fails.
         */
        private fun isValidAuTelNo(conInf: HashMap<*, *>): Boolean {
            // conClfが「01」以外の場合除外
            if (conInf["conClf"] != "01") {
                return false
            }

            // stsCdが「A27」の場合除外
            val stsCd: String = (conInf["stsCd"] as? String) ?: ""
            if (stsCd == AppConst.StsCd.A27.rawValue) {
                return false
            }
            return true
        }

        // データ残容量の割合の最小値取得
        fun getMinZanDataCapacity(): String {
            // Returns the lowest remaining-capacity percentage over DCOP and UNLIMITED entries
            // that have a numeric value and a positive maxValue, rounded up to two decimals. For
            // example, value 1.234 and maxValue 3.0 give ceil(4113.33)/100 = 41.14. It returns ""
            // when there is no list and "-1.0" when no entry qualifies.
            val auConInfList = CustomDimensionUtil.getAuConInfList() ?: return ""
            var zanDataCapctyMax: Double = -1.0

            auConInfList.forEach { dict ->
                if (dict["type"] == AppConst.MyauTrafficDataType.DCOP.rawValue || dict["type"] == AppConst.MyauTrafficDataType.UNLIMITED.rawValue) {
                    (dict["value"] as? String)?.toDoubleOrNull()?.let { zanDataVlm ->
                        (dict["maxValue"] as? String)?.toDoubleOrNull()?.let { maxValue ->
                            if (0.0 < maxValue) {
                                val zanDataCapcty = (ceil(zanDataVlm / maxValue * 100.0 * 100.0) / 100.0)

                                if (zanDataCapctyMax == -1.0 || zanDataCapctyMax > zanDataCapcty) {
                                    zanDataCapctyMax = zanDataCapcty
                                }
                            }
                        }
                    }
                }
            }

            return zanDataCapctyMax.toString()
        }

        // ステータスがeSIM利用可能か
        private fun checkStatusForEsim(stsCd: String): Boolean {
            // Delegates the eSIM status check to MyauFaceDataParseLogic.
            return MyauFaceDataParseLogic.checkStatusForEsim(stsCd)
        }

        // stsCdが「空白」or「A25」の場合
        private fun isShowablePlan(stsCd: String): Boolean {
            // Only a blank status or A25 lets a line show usage figures.
            return stsCd.isEmpty() || stsCd == AppConst.StsCd.A25.rawValue
        }

        // 対象の回線かどうか判定
        private fun checkTargetPlanWithContractInfo(
            conInf: HashMap<*, *>,
            stsCd: String
        ): Boolean {
            // A target line must be neither 3G nor blacklisted.
            return !is3G(conInf) && !isBlackListPlan(conInf, stsCd)
        }

        // 3G判定
        private fun is3G(conInf: HashMap<*, *>): Boolean {
            // Only ntwClf "E" counts as 3G, and a missing auInf is not 3G.
            return (conInf["auInf"] as? HashMap<String, Any>)?.let { auInf ->
                auInf["ntwClf"] == "E"
            } ?: false
        }

        // blacklist判定
        private fun isBlackListPlan(conInf: HashMap<*, *>, stsCd: String): Boolean {
            // まずはplnCodeで除外判定
            (conInf["feeplnInf"] as? HashMap<String, Any>)?.let { feeplnInf ->
                (feeplnInf["apynOpcd"] as? String)?.let { apynOpcd ->
                    if (!apynOpcd.isNullOrEmpty()) {
                        // A non-empty plan code decides alone, by membership in the
                        // PLAN_CODE_BLACK_LIST general data. Without a code, the line is treated
                        // as blacklisted unless its status is A26.
                        return getWidgetGeneralDataList("PLAN_CODE_BLACK_LIST").contains(apynOpcd)
                    }
                }
            }

            // プランコードが空の場合はstsCdで判定する
            return stsCd != AppConst.StsCd.A26.rawValue
        }

        // 法人判定
        private fun isCorporate(useStaGetDemdResEntity: HashMap<String, Any>): Boolean {
            // Corporate status compares csDiv with the HOJIN raw value of the customer kind.
            return useStaGetDemdResEntity["csDiv"] == AppConst.CustKb.HOJIN.rawValue
        }

        // 対象プラン判定
        private fun isValidPlanInfo(conInf: HashMap<*, *>): Boolean {
            (conInf["feeplnInf"] as? HashMap<String, Any>)?.let { feeplnInf ->
                (feeplnInf["feeplnNm"] as? String)?.let { feeplnNm ->
                    if (!feeplnNm.isNullOrEmpty()) {
                        (feeplnInf["ulPln"] as? String)?.let { ulPln ->
                            if (!ulPln.isNullOrEmpty()) {
                                (feeplnInf["apynOpcd"] as? String)?.let { apynOpcd ->
                                    if (!apynOpcd.isNullOrEmpty()) {
                                        // A line has valid plan info only when feeplnNm, ulPln,
                                        // apynOpcd and dtchrgopentum are all non-empty strings.
                                        // Any missing one gives false.
                                        val dtchrgopentum = (conInf["dtchrgOpEntInf"] as? HashMap<String, Any>)?.get("dtchrgopentum") as? String
                                        if (!dtchrgopentum.isNullOrEmpty()) {
                                            return true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Delegates to MyauFaceDataParseLogic, keyed by the plan code. An empty code is passed
         * through as it is.
         */
        fun isNotPovoPlan(planCode: String): Boolean {
            return MyauFaceDataParseLogic.isNotPovoPlan(planCode)
        }

        /**
         * Compares the raw auUqKb value, so a missing field also counts as not NewUq.
         */
        private fun isNotNewUqPlan(conInf: HashMap<*, *>): Boolean {
            return conInf["auUqKb"] != AppConst.AuUqKb.NewUq.rawValue
        }

        // eSIM未提供判定
        fun isNotEsimAvailable(stsCd: String, auconid: String, isNotPovoPlan: Boolean, isNotNewUqPlan: Boolean): Boolean {
            // Thin pass-through that lets callers reach the eSIM rule through IFParser.
            return MyauFaceDataParseLogic.isNotEsimAvailable(stsCd, auconid, isNotPovoPlan, isNotNewUqPlan)
        }

        // ウィジェット用データ取得
        fun getWidgetGeneralDataList(key: String): List<String> {
            // Returns the list stored under the given key by MyauFaceDataParseLogic, for example
            // the plan code blacklist.
            return MyauFaceDataParseLogic.getWidgetGeneralDataList(key)
        }

        /**
         * Any non-numeric step, usage or limit value, or a false isCorrectDataUseVlm, gives
         * PITATTO. Otherwise a step within the step count is PITATTO, usage at or above the limit
         * is MAX, and anything else is HYBRID_TRANSITION. For example, maxStepSu 3 and step 4 with
         * usage 25 against limit 20 give MAX, while usage 15 gives HYBRID_TRANSITION.
         */
        private fun getHybridPlanType(
            trafficData: HashMap<String, Any>
        ): AppConst.HybridPlanType {
            // 段階数(maxStepSu)・現在の段階番号(stepChrPlanStepNum)が数値でない場合はピタットプラン
            val maxStepSu = (trafficData["maxStepSu"] as? String)?.toIntOrNull() ?: return AppConst.HybridPlanType.PITATTO
            val stepChrPlanStepNum = (trafficData["stepChrPlanStepNum"] as? String)?.toIntOrNull() ?: return AppConst.HybridPlanType.PITATTO

            val isCorrectDataUseVlm = trafficData["isCorrectDataUseVlm"] as? Boolean
            if (isCorrectDataUseVlm == false) {
                return AppConst.HybridPlanType.PITATTO
            }

            // データ利用量(dataUseVlm)・上限値GB(maxDataVlmThsdvl)が数値でない場合はピタットプラン
            val dataUseVlm = (trafficData["dataUseVlm"] as? String)?.toFloatOrNull() ?: return AppConst.HybridPlanType.PITATTO
            val maxDataVlmThsdvl = (trafficData["maxDataVlmThsdvl"] as? String)?.toFloatOrNull() ?: return AppConst.HybridPlanType.PITATTO

            // 現在の段階番号が段階数以下の場合はピタットプラン
            if (stepChrPlanStepNum <= maxStepSu) {
                return AppConst.HybridPlanType.PITATTO
            }

            // データ利用量が上限値以上の場合はMAX
            if (dataUseVlm >= maxDataVlmThsdvl) {
                return AppConst.HybridPlanType.MAX
            }

            return AppConst.HybridPlanType.HYBRID_TRANSITION
        }

        // OIFWBMAP0002から制限容量情報データを取得する
        private fun getZanDataCapctyInf(auconid: String?): HashMap<String, Any> {

            // Returns the first stored 0002 capacity entry whose auconid equals the given one, or
            // an empty map. A null id matches entries whose auconid is missing or not a string.
            val zanDataCapctyInfList: ArrayList<HashMap<String, Any>> =
                DataMapper.getData("OIFWBMAP0002.result.zanDataCapctyInf") as? ArrayList<HashMap<String, Any>> ?: arrayListOf()

            val filteredZanDataCapctyInfList = zanDataCapctyInfList.filter {
                it["auconid"] as? String == auconid
            }

            return if (filteredZanDataCapctyInfList.isEmpty()) {
                hashMapOf()
            } else {
                filteredZanDataCapctyInfList[0]
            }
        }

        /**
         * 0826を元に0002と同じ構成の受信電文を作成
         */
        fun parse0002From0826(if0826: Map<String, Any>): Map<String, Any?> {
            // Reshapes 0826 line data into the 0002 layout that getZanDataCapctyInf reads. With no
            // entity or no conInfLst, zanDataCapctyInf is null and both timestamps are empty.
            // Otherwise each line gives one entry, with fields copied as received, possibly null,
            // and the Cvsb fields set to "".
            val useStaGetDemdResEntityData = (if0826["useStaGetDemdResEntity"] as? HashMap<String, Any>) ?: hashMapOf()

            val zanDataCapctyInfList: ArrayList<HashMap<String, Any?>> = arrayListOf()

            if (useStaGetDemdResEntityData.isEmpty() || useStaGetDemdResEntityData["conInfLst"] == null) {

                val result: HashMap<String, ArrayList<HashMap<String, Any?>>?> = hashMapOf("zanDataCapctyInf" to null)
                return hashMapOf("status" to "", "result" to result, "updateTime" to "", "updateTimeWithSeconds" to "")
            } else {
                (useStaGetDemdResEntityData["conInfLst"] as? ArrayList<HashMap<String, Any>> ?: arrayListOf()).forEach { conInf ->

                    val zanDataCapctyInf = (conInf["zanDataCapctyInf"] as? HashMap<String, Any>) ?: hashMapOf()
                    val parsedZanDataCapctyInf: HashMap<String, Any?> = hashMapOf(
                        "auconid" to conInf["auconid"],
                        "zanDataCapcty" to zanDataCapctyInf["zanDataCapcty"],
                        "nowZanDataVlm" to zanDataCapctyInf["nowZanDataVlm"],
                        "motZanDataVlm" to zanDataCapctyInf["motZanDataVlm"],
                        "cntmCovAmountZanDataVlm" to zanDataCapctyInf["cntmCovAmountZanDataVlm"],
                        "mfstCovDataVlm" to zanDataCapctyInf["mfstCovDataVlm"],
                        "buyZanDataVlm" to zanDataCapctyInf["buyZanDataVlm"],
                        "buyDataVldPrd" to zanDataCapctyInf["buyDataVldPrd"],
                        "zanDataCapctyCvsb" to "",
                        "nowZanDataVlmCvsb" to "",
                        "motZanDataVlmCvsb" to "",
                        "cntmCovAmountZanDataVlmCvsb" to "",
                        "buyZanDataVlmCvsb" to "",
                        "stepChrPlanMsg" to zanDataCapctyInf["stepChrPlanMsg"],
                        "stepChrPlanStepNum" to zanDataCapctyInf["stepChrPlanStepNum"],
                        "stepChrPlanCapacity" to zanDataCapctyInf["stepChrPlanCapacity"],
                    )
                    zanDataCapctyInfList.add(parsedZanDataCapctyInf)
                }
            }
            val result: HashMap<String, ArrayList<HashMap<String, Any?>>> = hashMapOf("zanDataCapctyInf" to zanDataCapctyInfList)
            // The timestamps come from the 0826 input, not from the current time.
            val updateTime = if0826["updateTime"] as? String ?: ""
            val updateTimeWithSeconds = if0826["updateTimeWithSeconds"] as? String ?: ""
            return hashMapOf("status" to "", "result" to result, "updateTime" to updateTime, "updateTimeWithSeconds" to updateTimeWithSeconds)
        }

        /**
         * Splits the "result" object into one map per key, each with fresh timestamps. A parse
         * error or missing result gives an empty map. A key whose value is not a map still gets an
         * entry holding only the timestamps.
         */
        fun split0013(content: String): Map<String, Map<String, Any>> {
            val result = JSONUtil.toJSONMap(content)

            if (result.result == ToJSONResult.PARSE_ERROR) {
                return hashMapOf()
            }

            val resultMap = result.data  as Map<String, Any>
            val root = (resultMap["result"] as? Map<String, Any>) ?: return hashMapOf()

            val typeDatas = mutableMapOf<String, Map<String, Any>>()
            for (type in root) {
                val data = mutableMapOf<String, Any>()
                val values = (type.value as? HashMap<String, Any>) ?: hashMapOf()
                data.putAll(values)
                data["updateTime"] = DateUtil.createUpdateTime()
                data["updateTimeWithSeconds"] = DateUtil.createUpdateTimeWithSeconds()
                typeDatas[type.key] = data
            }
            return typeDatas
        }

        /**
         * Merges content into the map already stored under key and returns that stored map, so the
         * stored data changes in place. With nothing stored, content is returned as it is and
         * nothing is saved here. content must be a HashMap, or the cast throws.
         */
        fun merge0013(key: String, content: Map<String, Any>): Map<String, Any> {
            val dataMap = DataMapper.getDataMap(key)
            if (dataMap == null) {
                return content
            }
            DictionaryUtil.merge(dataMap, content as HashMap<String, Any>)
            return dataMap
        }
    }
}
