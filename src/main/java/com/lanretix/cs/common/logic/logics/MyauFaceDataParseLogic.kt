/*
 * Turns the stored IF0013 customer, fee plan, au contract, data usage and remaining capacity maps
 * into per-line display maps for the traffic screen and the widget, then adds daily usage chart
 * data and widget eligibility flags. parseTelData reads every source map from DataMapper, orders
 * the contract lines by phone number, and builds one entry per valid au line; each entry's "type"
 * decides which traffic view is used. The widget path also calls the eligibility helpers further
 * down, which read comma-separated lists of settings from CommonDataProvider or ResourceManager.
 * parseDataUseAreaForWidget then mutates an already parsed entry with IF0423 daily data, so it has
 * to run after parseTelData.
 */
package com.lanretix.cs.common.logic.logics

import app.auth2.AppVersionUtils
import app.web.TextUtils2
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.GeneralApiDataKeyUtil
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.logic.FaceDataParseLogic
import com.lanretix.auuqcommon.logic.FaceEntityName
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.MyauUtil
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Faceデータのパース処理
 */
object MyauFaceDataParseLogic {

    /**
     * 保持しているFaceデータ（※1）をパースして、表示する情報に変換して返す
     * （※1）IF0013で取得したデータ
     * @param isFromWidget ウィジット画面表示用のIF0013データか
     */
    fun parseTelData(isFromWidget: Boolean = false): HashMap<String, Any>{

        // 契約回線情報
        val if0013CustInf = DataMapper.getDataMap(CommonUtil.createIF0013KeyName(FaceEntityName.CUST_INF.key)) ?: HashMap()
        // 料金情報
        val if0013FeePlanInf = DataMapper.getDataMap(CommonUtil.createIF0013KeyName(FaceEntityName.FEE_PLAN_INF.key)) ?: HashMap()
        // au契約情報
        val if0013AuConInf = DataMapper.getDataMap(CommonUtil.createIF0013KeyName(FaceEntityName.AU_CON_INF.key)) ?: HashMap()
        // データ使用量情報
        val if0013DataUseVLMInf1Month = DataMapper.getDataMap(CommonUtil.createIF0013KeyName(FaceEntityName.DATA_USE_VLM_INF_1MONTH.key)) ?: HashMap()
        // 残りデータ容量情報
        val if0013ZanDataCapacityInf = DataMapper.getDataMap(CommonUtil.createIF0013KeyName(FaceEntityName.ZAN_DATA_CAPACITY_INF.key)) ?: HashMap()

        // Collects one map per displayed line; it becomes trafficDataList in the result.
        val parsedData: ArrayList<HashMap<String, Any>> = arrayListOf()

        val custInf = if0013CustInf["custBasicInf"] as? HashMap<*, *> ?: HashMap<String, Any>()

        // 法人顧客判定
        val isCorporate = FaceDataParseLogic.isCorporate(custInf)

        // A missing or non-list conListInf gives an empty list, which ends in the single no-data
        // placeholder entry added after the loop.
        val conListInf = custInf["conListInf"] as? ArrayList<*> ?: arrayListOf<Any>()

        // 電話番号のリストを抽出してソート
        val telNoStrings = conListInf.filterIsInstance<HashMap<*, *>>().map { conInfEntry ->
            val map = conInfEntry
            // The phone numbers are pulled out only so they can be sorted for the widget; the
            // contract maps themselves are reordered by sortByTelNumbers below.
            map["telNo"].toString()
        } as ArrayList<String>

        log("ソート前電番リスト: $telNoStrings")
        val sortedTelNoStrings = MyauUtil.sortTelNumListForWidget(telNoStrings)
        log("ソート後電番リスト: $sortedTelNoStrings")

        // Reorders the contract entries to follow the sorted number list, so the dropdown and the
        // traffic list appear in the same order.
        val telNo = FaceDataParseLogic.sortByTelNumbers(conListInf, sortedTelNoStrings)
        // 有効な回線のみ表示するために有効な電話番号リストを格納する変数
        val dropdownTelNoList = ArrayList<String>()

        // Each contract entry that passes the au validity and non-empty number checks yields
        // exactly one entryData; any other entry is skipped and adds nothing to the dropdown.
        telNo.filterIsInstance<HashMap<*, *>>().forEach { conInfEntry ->
            val map = conInfEntry

            // 有効なau回線以外は表示しない
            if (!FaceDataParseLogic.isValidAuTelNo(map)) {
                return@forEach
            }

            val telString = map["telNo"] as? String ?: ""

            if (StringUtil.isEmpty(telString)) {
                return@forEach
            }

            val entryData: HashMap<String, Any> = hashMapOf()

            // The formatted number goes both into the entry and into the dropdown list, so the two
            // stay index-aligned.
            val formatTelNo = TextUtils2.formatPhoneNumber(telString)
            entryData["telNo"] = formatTelNo
            dropdownTelNoList.add(formatTelNo)

            // ◆auconidを追加 [Start]
            val auconid = FaceDataParseLogic.getAuConId(map)
            entryData["auconid"] = auconid
            // ◆auconidを追加 [End]

            // ◆stsCdを追加 [Start]
            val stsCd = map["stsCd"] as? String ?: ""
            entryData["stsCd"] = stsCd
            // ◆stsCdを追加 [End]

            // 対象の料金情報セット
            val feePlanInf = FaceDataParseLogic.getFeeplnInf(if0013FeePlanInf, auconid)

            // 料金プラン
            var planName = "--" // メッセージを表示させるため不明場合" -- "をセットする

            // 使い放題プランの種類.
            var unlimitedPlanType = AppConst.UnlimitedPlanType.NONE

            // 料金情報からセット
            var isHybridPlan = false
            var planCode = ""
            var dtchrgOpEntUm: String? = null
            // With no fee plan for this auconid, every plan field stays unset and dtchrgOpEntUm
            // stays null, so only isHybridPlan could later choose the capacity branch.
            feePlanInf?.let { feePlanInf ->
                // 当月のサービス情報から取得
                FaceDataParseLogic.getCurrentMonthSvInf(feePlanInf) { sv ->
                    var tempPlanName: String? = sv["svnm"] as? String

                    // An empty svnm falls back to the "--" placeholder, but an absent svnm leaves
                    // planName unset in the entry.
                    if(tempPlanName != null) {
                        if (tempPlanName.isEmpty()) {
                            tempPlanName = planName
                        }
                        planName = tempPlanName
                        entryData["planName"] = tempPlanName
                    }

                    var tempMeriharIdcObjPlnKb: String? = sv["meriharidcObjPlnkb"] as? String
                    tempMeriharIdcObjPlnKb?.let {
                        entryData["meriharidcObjPlnkb"] = it
                    }

                    var tempUlPlan: String? = sv["ulPln"] as? String
                    tempUlPlan?.let {
                        entryData["ulPln"] = it
                        // The unlimited type set here is later used to choose the UNLIMITED
                        // display type; on the widget it also needs meriharidcObjPlnkb to be
                        // present.
                        unlimitedPlanType = getUnlimitedPlanType(it, isFromWidget, tempMeriharIdcObjPlnKb)

                        // フラットプランの場合
                        val isFlatPlan = unlimitedPlanType == AppConst.UnlimitedPlanType.FLAT_PLAN
                        // On the widget path this value is overwritten at the end by isFlatPlan,
                        // which uses stricter rules.
                        entryData["isFlatPlan"] = isFlatPlan
                    }

                    var tempPlanCode: String? = sv["svcd"] as? String
                    tempPlanCode?.let {
                        entryData["apynOpcd"] = it
                        planCode = it
                    }

                    var tempMaxStepSu: String? = sv["maxStepSu"] as? String
                    tempMaxStepSu?.let {
                        entryData["maxStepSu"] = it
                    }

                    var tempStepDispRltnInfLst: ArrayList<*>? = sv["stepDispRltnInfLst"] as? ArrayList<*>
                    tempStepDispRltnInfLst?.let { stepDispRltnInfLst ->
                        val tempTariffInfList: ArrayList<String> = arrayListOf()
                        // Entries that are not maps are dropped, and a map without tariffInf
                        // contributes an empty string, so the list length follows the map entries.
                        stepDispRltnInfLst.forEach { stepDispRltnInf ->
                            if (stepDispRltnInf is HashMap<*, *>) {
                                val tariffInfStr = stepDispRltnInf["tariffInf"] as? String ?: ""
                                tempTariffInfList.add(tariffInfStr)
                            }
                        }
                        entryData["tariffInf"] = tempTariffInfList
                    }

                    var tempStaircaseMaxKbn: String? = sv["staircaseMaxKbn"] as? String
                    tempStaircaseMaxKbn?.let {
                        entryData["staircaseMaxKbn"] = it
                        // Only the exact string "1" marks a hybrid plan; any other value, or none,
                        // leaves isHybridPlan false.
                        isHybridPlan = it == "1"
                    }

                    var tempMaxDataVlmThsdvl: String? = sv["maxDataVlmThsdvl"] as? String
                    tempMaxDataVlmThsdvl?.let {
                        entryData["maxDataVlmThsdvl"] = it
                    }
                }

                // ◆dtchrgopentumを追加 [Start]
                dtchrgOpEntUm = feePlanInf["dtchrgOpEntUm"] as? String
                // The same dtchrgOpEntUm value also feeds the "02" check that picks the capacity
                // branch below.
                dtchrgOpEntUm?.let {
                    entryData["dtchrgopentum"] = it
                }
            }
            // ◆dtchrgopentumを追加 [End]

            // au契約情報から取得
            val auInfo = FaceDataParseLogic.getAuInfo(if0013AuConInf, auconid)

            // circlfKb and termkb are copied only when they are strings; the normal plan branch
            // reads circlfKb again from auInfo.
            auInfo?.let { auInfo ->

                val ntwClf = auInfo["circlfKb"] as? String    // 通信規格
                ntwClf?.let {
                    entryData["ntwClf"] = it
                }

                val termkb = auInfo["termkb"] as? String    // 端末区分
                termkb?.let {
                    entryData["termkb"] = it
                }
            }

            // ◆type(利用パケット量アイコンタイプ)を追加 [Start]
            // 初期値としてメッセージタイプを設定
            entryData["type"] = AppConst.MyauTrafficDataType.MESSAGE.rawValue

            // パケット利用量の表示可能プラン判定
            val isShowablePlan = FaceDataParseLogic.isShowablePlan(stsCd)

            // The type begins as MESSAGE and is changed only inside this branch; lines that cannot
            // be shown get a status message instead.
            if (isShowablePlan) {
                // 対象のデータ使用量情報セット
                val dataUseVlmInf = FaceDataParseLogic.getDataUseVlmInf(
                    if0013DataUseVLMInf1Month,
                    auconid
                )

                dataUseVlmInf?.let { dataUseVlmInf ->
                    val dataUseJskInf = dataUseVlmInf["dataUseJskInf"] as? HashMap<*, *> ?: HashMap<String, String>()
                    // cntOutCmGbs is stored under the key ulCmDomeGbs.
                    var cntAntVirMfeeSumup = dataUseJskInf["cntOutCmGbs"] as? String
                    // 下限値（0）未満のケースは、表示しない
                    cntAntVirMfeeSumup?.let {
                        // Only non-negative numbers are kept: "3.5" is stored, while "-1" or "abc"
                        // leaves the key absent.
                        if (it.toDoubleOrNull() != null && it.toDouble() >= 0.0) {
                            entryData["ulCmDomeGbs"] = it
                        }
                    }

                    var hsmHspamMfeeSumup = dataUseJskInf["hsmHspamMfeeSumup"] as? String
                    hsmHspamMfeeSumup?.let {
                        if (it.toDoubleOrNull() != null && it.toDouble() >= 0.0) {
                            entryData["hsmHspamMfeeSumup"] = TextUtils2.formatSizeMb(it, DecimalFormat("0.00"))
                        }
                    }
                }

                // The capacity branch is taken when dtchrgOpEntUm is "02" or the plan is hybrid;
                // value and maxValue start empty so the view gets strings even when no capacity
                // data is found.
                if (dtchrgOpEntUm == "02" || isHybridPlan) {

                    // 自動課金オープン区分が02、またはハイブリッドプランの場合
                    entryData["value"] = ""
                    entryData["maxValue"] = ""
                    // Type precedence is HYBRID, then UNLIMITED, then PITATTO or DCOP, chosen by
                    // isPitattoPlan on the fee plan.
                    if (isHybridPlan) {
                        entryData["type"] = AppConst.MyauTrafficDataType.HYBRID.rawValue
                    } else if (unlimitedPlanType == AppConst.UnlimitedPlanType.UNLIMITED_PLAN) {
                        entryData["type"] = AppConst.MyauTrafficDataType.UNLIMITED.rawValue
                    } else {
                        // ピタットプランの場合
                        entryData["type"] = if(FaceDataParseLogic.isPitattoPlan(feePlanInf)) {
                            AppConst.MyauTrafficDataType.PITATTO.rawValue
                        } else {
                            AppConst.MyauTrafficDataType.DCOP.rawValue
                        }
                    }

                    // 取得した残りデータ容量を設定します。
                    val zanDataCapacityInf = FaceDataParseLogic.getZanDataCapctyInf(
                        if0013ZanDataCapacityInf,
                        auconid
                    )
                    // A missing zanDataCapcty becomes an empty string; outside the widget that
                    // leaves value and maxValue empty.
                    val zanDataCapctyStr = zanDataCapacityInf["zanDataCapcty"] as? String ?: ""

                    // ウィジェットの場合は残りデータ容量が空でも設定する
                    if (zanDataCapctyStr.isNotBlank() || isFromWidget) {
                        // For the widget, value is set even when blank, so the widget always gets
                        // the key from the capacity data.
                        entryData["value"] = zanDataCapctyStr
                        entryData["zanDataCapcty"] = zanDataCapctyStr
                        val dataUseJskInfMap = if (dataUseVlmInf == null)
                            null
                        else
                            dataUseVlmInf["dataUseJskInf"] as? HashMap<*, *>
                        dataUseJskInfMap?.let { dataUseJskInf ->
                            // 利用料上限容量を取得.
                            var dataUseVlmUprlmtGbsSum = dataUseJskInf["dataUseVlmUprlmtGbsSum"] as? String
                            dataUseVlmUprlmtGbsSum?.let {
                                // The upper limit is set only when it is greater than zero, so "0"
                                // leaves maxValue as the empty string set earlier.
                                if (it.toDoubleOrNull() != null && it.toDouble() > 0.0) {
                                    entryData["maxValue"] = it
                                }
                            }
                        }
                    }

                    // cntmCovAmountZanDataVlm:契約者補償対象の残りデータ容量
                    // buyZanDataVlm:購入残りデータ容量
                    // buyDataVldPrd:購入データ使用可能期間

                    val cntmCovAmountZanDataVlm = zanDataCapacityInf["cntmCovAmountZanDataVlm"] as? String
                    cntmCovAmountZanDataVlm?.let {
                        entryData["cntmCovAmountZanDataVlm"] = it
                    }
                    val buyZanDataVlm = zanDataCapacityInf["buyZanDataVlm"] as? String
                    buyZanDataVlm?.let {
                        entryData["buyZanDataVlm"] = it
                    }
                    val buyDataVldPrd = zanDataCapacityInf["buyDataVldPrd"] as? String
                    buyDataVldPrd?.let {
                        entryData["buyDataVldPrd"] = it
                    }
                    val nowZanDataVlm = zanDataCapacityInf["nowZanDataVlm"] as? String
                    nowZanDataVlm?.let {
                        entryData["nowZanDataVlm"] = it
                    }
                    val stepChrPlanStepNum = zanDataCapacityInf["stepChrPlanStepNum"] as? String
                    stepChrPlanStepNum?.let {
                        entryData["stepChrPlanStepNum"] = it
                    }

                    // dataUseJskInf is looked up again here because the earlier lookup was scoped
                    // to the let block above.
                    val dataUseJskInfMap = if (dataUseVlmInf == null)
                        null
                    else
                        dataUseVlmInf["dataUseJskInf"] as? HashMap<*, *>
                    dataUseJskInfMap?.let { dataUseJskInf ->
                        var dataUseGbsSum = dataUseJskInf["dataUseGbsSum"] as? String
                        // The flag is true only when dataUseGbsSum parses as a float, while
                        // dataUseVlm still takes the raw string, or "" when missing.
                        entryData["isCorrectDataUseVlm"] = dataUseGbsSum?.toFloatOrNull() != null
                        entryData["dataUseVlm"] = dataUseJskInf["dataUseGbsSum"] as? String ?: ""
                        // 最終集計日を設定
                        val lstAgrgFinDt = dataUseJskInf["lstAgrgFinDt"] as? String
                        entryData["lfeeImprtFinYmd"] = lstAgrgFinDt ?: ""
                    }
                } else {
                    // 通常プランの場合はデータ使用量を設定
                    if (dataUseVlmInf != null) {
                        // The widget marks the line as LTE whenever dataUseGbsSum is non-empty,
                        // whatever the network; the block below may set the same keys again.
                        if (isFromWidget) {
                            val dataUseJskInf = dataUseVlmInf["dataUseJskInf"] as? HashMap<*, *>
                            if (dataUseJskInf != null) {
                                val dataUseGbsSum = dataUseJskInf["dataUseGbsSum"] as? String
                                if (!dataUseGbsSum.isNullOrEmpty()) {
                                    entryData["dataUseVlm"] = dataUseGbsSum
                                    entryData["type"] = AppConst.MyauTrafficDataType.LTE.rawValue
                                }
                            }
                        }
                        // This block runs only when the au contract has a circlfKb string; it is
                        // the only place in the normal branch that sets "value".
                        if (auInfo != null) {
                            val ntwClf = auInfo["circlfKb"] as? String
                            if (ntwClf != null) {
                                val dataUseJskInf = dataUseVlmInf["dataUseJskInf"] as? HashMap<*, *>
                                if (dataUseJskInf != null) {
                                    // 最終集計日を設定
                                    entryData["lfeeImprtFinYmd"] = dataUseJskInf["lstAgrgFinDt"] as? String ?: ""
                                    val dataUseGbsSum = dataUseJskInf["dataUseGbsSum"] as? String ?: ""
                                    val dataUseGbs = dataUseGbsSum.toDoubleOrNull() ?: 0.0
                                    // LTE回線、または使用量がある場合はLTEタイプとして表示
                                    if (FaceDataParseLogic.isLte(ntwClf) || dataUseGbs > 0.0) {
                                        // Example: a non-LTE line with "0.00" fails both tests and
                                        // stays MESSAGE unless the widget step above already made
                                        // it LTE, while "1.25" on the same line becomes LTE with
                                        // value "1.25".
                                        entryData["value"] = dataUseGbsSum
                                        entryData["dataUseVlm"] = dataUseGbsSum
                                        entryData["type"] = AppConst.MyauTrafficDataType.LTE.rawValue
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Each listed status code maps to its own general-data message key; any other
                // code, empty included, uses MSG_STS_CD_OTHER.
                entryData["type"] = AppConst.MyauTrafficDataType.MESSAGE.rawValue

                // 契約状態コードに応じたメッセージを設定
                entryData["message"] = when (stsCd) {
                    AppConst.StsCd.A11.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A11")
                    AppConst.StsCd.A12.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A12")
                    AppConst.StsCd.A22.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A22")
                    AppConst.StsCd.A23.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A23")
                    AppConst.StsCd.A24.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A24")
                    AppConst.StsCd.A26.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A26")
                    AppConst.StsCd.A28.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A28")
                    AppConst.StsCd.A29.rawValue -> ResourceManager.getGeneralData("MSG_STS_CD_A29")
                    else -> ResourceManager.getGeneralData("MSG_STS_CD_OTHER")
                }
                // dtchrgopentum is copied here as well so the message view has the same field as
                // the showable branch.
                feePlanInf?.let { feePlanInf ->
                    var tempDtchrgOpEntUm = feePlanInf["dtchrgOpEntUm"] as? String
                    tempDtchrgOpEntUm?.let {
                        entryData["dtchrgopentum"] = it
                    }
                }
            }
            // ウィジット画面表示の場合のみ設定する
            if (isFromWidget) {
                // 料金プランが表示可能かどうか
                entryData["isShowablePlan"] = isShowablePlan
                // 対象プランかどうか
                entryData["isTargetPlan"] = !isCorporate && checkTargetPlanWithContractInfo(custInf, feePlanInf, stsCd)
                // 料金情報が有効な情報か
                entryData["isValidPlanInfo"] = isValidPlanInfo(feePlanInf)
                // povoプランかどうか
                val isNotPovoPlan = isNotPovoPlan(planCode)
                // Takes the svcd captured from the fee plan; with no svcd planCode stays "", which
                // getWidgetGeneralDataList never includes because it drops blank items, so the
                // result is true.
                entryData["isNotPovoPlan"] = isNotPovoPlan
                // 新規パラUQ契約かどうか
                val isNotNewUqPlan = isNotNewUqPlan(map)
                entryData["isNotNewUqPlan"] = isNotNewUqPlan
                // eSIM提供ができるstatusか and esimデータが取れている
                val isNotEsimAvailable =
                    isNotEsimAvailable(stsCd, auconid, isNotPovoPlan, isNotNewUqPlan)
                entryData["isNotEsimAvailable"] = isNotEsimAvailable
                // flatプランかどうか
                val isFlatPlan = isFlatPlan(feePlanInf, entryData)
                // Must stay after the type has been decided above, because isFlatPlan returns
                // false unless entryData["type"] is DCOP.
                entryData["isFlatPlan"] = isFlatPlan
            }

            // Each valid line adds its entry here, including the no-fee-plan and message-only
            // cases.
            parsedData.add(entryData)
        }

        // 表示データが一つもない場合
        if (parsedData.isEmpty()) {
            // The no-data entry has only message and type, so callers must not expect telNo or
            // auconid in it.
            parsedData.add(
                hashMapOf(
                    "message" to ContextUtil.getString(R.string.msg_no_data),
                    "type" to AppConst.MyauTrafficDataType.MESSAGE.rawValue
                )
            )
        }
        // 電話番号リストを含むdropdownDataを更新
        val dropdownData = DataMapper.getDataMap("dropdownData") ?: HashMap()
        // telNoList is written into the dropdownData map taken from DataMapper, or into a new map
        // when none is stored.
        dropdownData["telNoList"] = dropdownTelNoList
        // The result always holds both keys: trafficDataList has at least one entry, and
        // dropdownData may have an empty telNoList.
        val returnData: HashMap<String, Any> = hashMapOf(
            // 表示する利用状況
            "trafficDataList" to parsedData,
            "dropdownData" to dropdownData
        )
        return returnData
    }

    /**
     * Adds weeklyChartData, recentDataUseDate and recentDataUseValue to one parsed entry using the
     * IF0423 list, usually from getif0423ConInfLst, and returns the same map it was given.
     */
    fun parseDataUseAreaForWidget(
        parsedData: HashMap<String, Any>,
        targetAuconid: String,
        if0423ConInfLst: ArrayList<HashMap<String, Any>>
    ): HashMap<String, Any> {
        // Matching is exact equality on auconid; with no match, or with no dailyInf map, the entry
        // is returned with no chart keys added.
        val data = if0423ConInfLst.firstOrNull { it["auconid"] == targetAuconid } ?: return parsedData
        val dailyInf = data["dailyInf"] as? HashMap<String, Any> ?: return parsedData

        // A missing dailyInfList becomes empty, which gives the one-point placeholder chart and
        // empty recent values.
        val dailyInfList = dailyInf["dailyInfList"] as? ArrayList<HashMap<String, Any>> ?: arrayListOf()

        // 利用状況グラフの表示更新
        val weeklyData = parseWeeklyChartData(dailyInfList)
        // The chart is built before the recent values are read, and both use the same
        // dailyInfList.
        parsedData["weeklyChartData"] = weeklyData

        // 最も最近の利用日と利用容量の取得

        // グラフデータから最新のデータを取得（配列の先頭）
        val latestData = if (dailyInfList.isEmpty()) HashMap<String, Any>() else dailyInfList.first()

        // 最新のデータから日付と値を取得
        val latestDate = latestData["useymd"] as? String ?: ""        // 利用日
        val latestValue = latestData["dataUseVlmGbs"] as? String ?: "" // 利用容量

        // The first list element is treated as the latest day; an empty list gives "" for both
        // date and value.
        parsedData["recentDataUseDate"] = latestDate
        // The value is formatted with two decimals and Japanese-locale symbols, the same format
        // the chart uses.
        parsedData["recentDataUseValue"] = TextUtils2.formatNumber(latestValue, DecimalFormat("0.00", DecimalFormatSymbols(Locale.JAPAN)))

        return parsedData
    }

    /**
     * グラフ表示用のデータにパースする
     */
    private fun parseWeeklyChartData(weeklyData: ArrayList<HashMap<String, Any>>): ArrayList<HashMap<String, String>> {
        // 空の場合はデータ無しとして返す
        if (weeklyData.isEmpty()) {
            // A single point dated "" with value "0" keeps the chart drawable when there is no
            // data.
            return arrayListOf(hashMapOf("date" to "", "value" to "0"))
        }

        val chartData = arrayListOf<HashMap<String, String>>()
        // Only indices 0 to 6 are looked at; skipped items still use up an index, so fewer than
        // seven points can come back, and an empty list if all seven are skipped.
        weeklyData.forEachIndexed { index, item ->
            // 最大7個までのデータを取得
            if (index >= 7) return@forEachIndexed
            // Both fields are read as strings; a non-string value counts as empty and the item is
            // skipped.
            val rawDate = item["useymd"] as? String ?: ""
            val value = item["dataUseVlmGbs"] as? String ?: ""
            // 日付または値が空の場合はスキップ
            if (rawDate.isEmpty() || value.isEmpty()) {
                return@forEachIndexed
            }
            // Turns the yyyyMMdd date into the d pattern, which in standard date patterns is the
            // day of the month.
            val d = DateUtil.dateFormat(rawDate, "yyyyMMdd", "d")
            val v = TextUtils2.formatNumber(value, DecimalFormat("0.00", DecimalFormatSymbols(Locale.JAPAN)))
            chartData.add(hashMapOf("date" to d, "value" to v))
        }
        return chartData
    }

    // ---- 補助処理 ----

    fun getif0423ConInfLst(): ArrayList<HashMap<String, Any>> {
        // 回線ごとの利用状況データ
        val if0423ConInfLst =
            (FaceDataParseLogic.loadFaceDataDailyUseInfo()["dataUseVlmDailyInfList"] as? ArrayList<HashMap<String, Any>>)
                ?: arrayListOf()
        // Non-list or missing dataUseVlmDailyInfList gives an empty list, so
        // parseDataUseAreaForWidget then finds no match.
        return if0423ConInfLst
    }

    /**
     * 対象のプランかどうかチェック
     */
    fun checkTargetPlanWithContractInfo(custBasicInfo: HashMap<*, *>, feeplnInf: HashMap<*, *>?, stsCd: String): Boolean {
        // 3Gの場合 or ブラックリスト対象の場合は対象外
        return !is3G(custBasicInfo) && !isBlackListPlan(feeplnInf, stsCd)
    }

    /**
     * 3G回線かチェック
     */
    fun is3G(custBasicInfo: HashMap<*, *>): Boolean {
        // Only circlfKb exactly equal to "E" counts; a missing key gives false.
        return custBasicInfo["circlfKb"] == "E"
    }

    /**
     * ブラックリスト対象のプランかチェック
     * @return true=ブラックリスト対象
     */
    fun isBlackListPlan(feeplnInf: HashMap<*, *>?, stsCd: String): Boolean {
        // Without a fee plan the line is not blacklisted, so checkTargetPlanWithContractInfo can
        // still return true.
        if (feeplnInf == null) {
            return false
        }
        // The lambda runs on the current month's service info; a null overall result is treated as
        // not blacklisted.
        val isBlackList = FaceDataParseLogic.getCurrentMonthSvInf(feeplnInf) { sv ->
            val svcd = sv["svcd"] as? String ?: ""
            // An empty service code is blacklisted unless the status is A26.
            if (svcd.isEmpty()) {
                if (stsCd == AppConst.StsCd.A26.rawValue) {
                    return@getCurrentMonthSvInf false
                }
                return@getCurrentMonthSvInf true
            }
            // ブラックリストのプランコードのリストに含まれる場合
            return@getCurrentMonthSvInf getWidgetGeneralDataList("PLAN_CODE_BLACK_LIST").contains(svcd)
        }
        // A null from getCurrentMonthSvInf becomes false.
        return isBlackList ?: false
    }

    /**
     * APIから受け取った料金情報に有効な値が含まれるかチェック
     * @return true=有効
     */
    fun isValidPlanInfo(feeplnInf: HashMap<*, *>?): Boolean {
        // 料金情報、プラン名称、ULプラン区分、プランコード、自動課金オープン区分 のいずれかの値が無い場合は無効
        if (feeplnInf == null) {
            return false
        }
        // プラン名称・ULプラン区分・プランコードの有無
        val valid = FaceDataParseLogic.getCurrentMonthSvInf(feeplnInf) { sv ->
            val svnm = sv["svnm"] as? String ?: ""
            // Each of svnm, ulPln and svcd must be non-empty; the first empty one makes the check
            // false.
            if (svnm.isEmpty()) return@getCurrentMonthSvInf false
            val ulPln = sv["ulPln"] as? String ?: ""
            if (ulPln.isEmpty()) return@getCurrentMonthSvInf false
            val svcd = sv["svcd"] as? String ?: ""
            if (svcd.isEmpty()) return@getCurrentMonthSvInf false
            return@getCurrentMonthSvInf true
        }
        // Only an explicit false rejects here; a null result moves on to the dtchrgOpEntUm check.
        if (valid == false) return false

        // 自動課金オープン区分
        val dtchrgOpEntUm = feeplnInf["dtchrgOpEntUm"] as? String ?: ""
        // An empty or missing dtchrgOpEntUm makes the plan info invalid even when the service
        // fields are all present.
        if (dtchrgOpEntUm.isEmpty()) return false
        return true
    }

    /**
     * eSIM提供可能なステータスか判定
     */
    fun checkStatusForEsim(stsCd: String): Boolean {
        // A11, A27 and A28 block eSIM; every other code, empty included, allows it.
        return when (stsCd) {
            AppConst.StsCd.A11.rawValue, AppConst.StsCd.A27.rawValue,
            AppConst.StsCd.A28.rawValue -> {
                false
            }

            else -> {
                true
            }
        }
    }

    /**
     * povoプランかどうか
     * @param planCode プランコード
     */
    fun isNotPovoPlan(planCode: String): Boolean {
        // True unless the code is in POVO_PLAN_CODE_LIST; entries of that list are not trimmed, so
        // " X" does not match "X".
        return !getWidgetGeneralDataList("POVO_PLAN_CODE_LIST").contains(planCode)
    }

    /**
     * 新規パラUQ契約かどうか
     * @param conInf IF0013のconInf
     */
    private fun isNotNewUqPlan(conInf: HashMap<*, *>): Boolean {
        // Compares the raw auUqKb value, so a missing key counts as not new UQ.
        return conInf["auUqKb"] != AppConst.AuUqKb.NewUq.rawValue
    }

    /**
     * eSIM提供ができるstatusか and esimデータが取れている
     * @param stsCd ステータスコード
     * @param auconid auconid
     * @param isNotPovoPlan povoプランかどうか
     * @param isNotNewUqPlan 新規パラUQ契約かどうか
     */
    fun isNotEsimAvailable(
        stsCd: String,
        auconid: String,
        isNotPovoPlan: Boolean,
        isNotNewUqPlan: Boolean
    ): Boolean {
        // A blocked status answers "not available" before any profile data is read.
        if (!checkStatusForEsim(stsCd)) return true
        // Missing profile data, or data that is not a list, also means not available.
        val profileDlInfList =
            DataMapper.getData("IF_OIFWBMAA0004.result.profileDlInfLst") as? ArrayList<HashMap<*, *>>
        if (profileDlInfList == null) return true

        // Returns false, meaning available, at the first profile that matches the auconid, has a
        // non-empty mtchngid and smdpplsAddress, and belongs to neither a povo nor a new UQ plan;
        // the two plan flags do not change per entry, so either one alone makes the result true.
        profileDlInfList.forEach {
            // 対象auconidのみ処理
            if (it["auConId"] != auconid) {
                return@forEach
            }
            // mtchngid・smdpplsAddressが取れない、またはpovoプラン・新規パラUQ契約の場合は対象外
            val mtchngid = it["mtchngid"] as? String ?: ""
            if (mtchngid.isEmpty()) {
                return@forEach
            }
            val smdpplsAddress = it["smdpplsAddress"] as? String ?: ""
            if (smdpplsAddress.isEmpty()) {
                return@forEach
            }
            if (!isNotPovoPlan) {
                return@forEach
            }
            if (!isNotNewUqPlan) {
                return@forEach
            }
            // eSIM発行可能
            return false
        }
        // Reached when no profile met every condition.
        return true
    }

    /**
     * カンマ区切りの設定値をリストで取得（ブラックリスト、プランコードリストなどで使用）
     * @param key 設定値を取得する為のキー
     */
    fun getWidgetGeneralDataList(key: String): List<String> {
        // A null or blank setting gives an empty list.
        val jsonString = CommonDataProvider.getWidgetGeneralData(key)

        val result = mutableListOf<String>()

        if (!jsonString.isNullOrBlank()) {
            // カンマで分割し、空白文字列は除外
            val elems = jsonString.split(",")
            // Items are split on commas and blank ones dropped, without trimming: "A, ,B" gives
            // ["A", "B"], and "A, B" gives ["A", " B"].
            elems.forEach {
                if (it.isNotBlank()) {
                    result.add(it)
                }
            }
        }

        return result
    }

    /**
     * Sorts ulPln into UNLIMITED_PLAN, FLAT_PLAN or NONE using configured lists, widget settings
     * from CommonDataProvider and app settings from ResourceManager.
     */
    fun getUnlimitedPlanType(ulPln: String, isFromWidget: Boolean, meriharidcObjPlnkb: String?): AppConst.UnlimitedPlanType {
        // A blank ulPln is NONE before any setting is read.
        if (ulPln.isBlank()) {
            return AppConst.UnlimitedPlanType.NONE
        }

        // meriharidcObjPlnkb はウィジェットの場合のみ参照
        if (isFromWidget && meriharidcObjPlnkb == null) {
            // On the widget path a null meriharidcObjPlnkb forces NONE; its value is not used
            // beyond this null check.
            return AppConst.UnlimitedPlanType.NONE
        }

        // All whitespace is removed before splitting, so " 01, 02 " gives ["01", "02"].
        val targetUlPln = if (isFromWidget) {
            CommonDataProvider.getWidgetGeneralData("UNLIMITED_PLAN_TARGET_ULPLN")
        } else {
            ResourceManager.getGeneralData("UNLIMITED_PLAN_TARGET_ULPLN")
        }.replace(Regex("\\s+"), "").split(",")

        val targetFlatUlPln = if (isFromWidget) {
            CommonDataProvider.getWidgetGeneralData("FLAT_PLAN_TARGET_ULPLN")
        } else {
            ResourceManager.getGeneralData("FLAT_PLAN_TARGET_ULPLN")
        }.replace(Regex("\\s+"), "").split(",")

        // The unlimited list is checked first, so a code in both lists is UNLIMITED_PLAN.
        return when {
            targetUlPln.contains(ulPln) -> {
                AppConst.UnlimitedPlanType.UNLIMITED_PLAN
            }
            targetFlatUlPln.contains(ulPln) -> {
                AppConst.UnlimitedPlanType.FLAT_PLAN
            }
            else -> {
                AppConst.UnlimitedPlanType.NONE
            }
        }
    }

    /**
     * フラットプランかどうか判定する
     * DCOPタイプかつ自動課金オープン区分が01以外で、当月のサービス情報に
     * maxStepSu・ulPln・meriharidcObjPlnkb が存在する場合にフラットプランと判定する。
     * @param feeplnInf 料金情報
     * @param trafficData 利用状況データ
     */
    fun isFlatPlan(feeplnInf: HashMap<*, *>?, trafficData: HashMap<String, Any>) = kotlin.run {
        // Runs on the finished entry, so it depends on the type chosen in parseTelData: any type
        // other than DCOP is not flat.
        if(trafficData["type"] != AppConst.MyauTrafficDataType.DCOP.rawValue) {
            return@run false
        }
        // A null or empty fee plan is not flat.
        if(feeplnInf == null || feeplnInf.isEmpty()) {
            return@run false
        }
        // 自動課金オープン区分。これ必須なので取れなければ false を返す。
        val dtchrgOpEntUm = feeplnInf["dtchrgOpEntUm"] as? String ?: ""
        // 01 の場合はフラットプランでないので false を返す。
        if ((dtchrgOpEntUm).isEmpty() || dtchrgOpEntUm == "01") {
            // A missing dtchrgOpEntUm or one equal to "01" rules out a flat plan.
            return@run false
        }

        // The result is true only when maxStepSu, ulPln and meriharidcObjPlnkb are all strings in
        // the current month's service info; a null overall result becomes false.
        return@run (FaceDataParseLogic.getCurrentMonthSvInf(feeplnInf) { sv ->
            val existStepSu = sv["maxStepSu"] is String
            // existUlPln is true when ulPln is not a string, so the negation below requires ulPln
            // to be a string.
            val existUlPln = sv["ulPln"] is String != true
            // Likewise, riharid is true when meriharidcObjPlnkb is not a string.
            val riharid = sv["meriharidcObjPlnkb"] is String != true
            return@getCurrentMonthSvInf existStepSu && !existUlPln && !riharid
        } as Boolean?) ?: false
    }

    /**
     * 残りデータ容量の更新時刻を取得
     */
    fun getZanDataCapacityInfUpdateTime(): String {
        // 汎用APIを使う場合は共通ロジックから取得
        return if (GeneralApiDataKeyUtil().isUseGeneralApiFor2408()) {
            // The flag from GeneralApiDataKeyUtil chooses where the update time comes from; the
            // else path returns "" when no time is stored.
            FaceDataParseLogic.getZanDataCapacityInfUpdateTime()
        } else {
            DataMapper.getString("OIFWBWOI0248.updateTime") ?: ""
        }
    }

    /**
     * Returns a string resource id explaining why no line is usable, or null when a usable line
     * exists or the customer data is missing.
     */
    fun getNoValidDataErrorMessage(): Int? {
        val messages = mutableListOf<Int>()
        // Any missing level in custInf, custBasicInf or conListInf returns null rather than an
        // error message.
        val custInf = DataMapper.getDataMap(
            CommonUtil.createIF0013KeyName(FaceEntityName.CUST_INF.key)
        ) ?: return null
        val basicInf = custInf["custBasicInf"] as? HashMap<*, *> ?: return null
        val conList = basicInf["conListInf"] as? ArrayList<*> ?: return null

        // Entries are checked in order; a non-map entry or a non-au-phone entry adds the
        // no-valid-number message.
        conList.forEach {
            if (it !is HashMap<*, *>) {
                messages.add(R.string.dlg_msg_widget_setting_no_valid_tel_no)
                return@forEach
            }
            // An entry whose conClf is not an au phone adds the no-valid-number message.
            if(it["conClf"] != AppConst.If0013ConClfType.AU_PHONE.rawValue) {
                messages.add(R.string.dlg_msg_widget_setting_no_valid_tel_no)
                return@forEach
            }
            val stsCd = it["stsCd"] as? String ?: ""
            // A cancelled (A27) au phone adds the cancelled message instead.
            if(stsCd == AppConst.StsCd.A27.rawValue) {
                messages.add(R.string.widget_msg_contract_canceled)
                return@forEach
            }
            // Returns from the whole function at the first au phone that is not A27, so later
            // entries are never checked.
            return null
        }
        // 解約済みの回線があればそのメッセージを優先する
        if (messages.contains(R.string.widget_msg_contract_canceled)) {
            // If any cancelled line was found, that message wins; an empty conList falls to the
            // no-valid-number message.
            return R.string.widget_msg_contract_canceled
        } else {
            return R.string.dlg_msg_widget_setting_no_valid_tel_no
        }
    }

    /**
     * Returns idDscrkb, except that OPEN_ID becomes CLOSE_ID when any line is a new UQ contract.
     */
    fun getDscrRsl(custInf: HashMap<String, Any>): String? {
        val basicInf = custInf["custBasicInf"] as? HashMap<*, *> ?: HashMap<String, Any>()
        val conList = basicInf["conListInf"] as? ArrayList<*> ?: arrayListOf<HashMap<String, Any>>()
        // 新パラUQの回線が一つでも存在するかを判定
        val isExistNewParaUQ = conList.any {
            // Every conList entry must be a map; the plain cast throws ClassCastException for any
            // other element.
            it as HashMap<*, *>
            it["auUqKb"] == AppConst.AuUqKb.NewUq.rawValue
        }
        // A missing or non-string idDscrkb gives null, which is returned as is.
        val idDscrkb: String? = basicInf["idDscrkb"] as? String

        // OPEN_IDかつ新パラUQの回線がある場合はCLOSE_IDを返す
        if (idDscrkb == AppConst.DscrRslType.OPEN_ID.rawValue && isExistNewParaUQ) {
            // Example: OPEN_ID with one new UQ line among several au lines returns CLOSE_ID.
            return AppConst.DscrRslType.CLOSE_ID.rawValue
        }

        return idDscrkb
    }
}
