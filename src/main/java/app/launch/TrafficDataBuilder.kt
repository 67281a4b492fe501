/*
 * Builds the per-line data-usage cards and the phone-number dropdown for the home widget, plus
 * related status messages and weekly usage charts. buildTrafficData loads five saved JSON
 * payloads, sorts the contract lines by phone number, and for each qualifying line fills a card
 * map from the fee-plan, line, usage and remaining-capacity data. The card's "type" decides how it
 * is drawn; later steps read values that earlier steps wrote, such as "multiRegulationDatas" and
 * "type". The small predicates near the top are reused by the dummy-data branch and can also be
 * called on their own. All data moves as untyped HashMap and ArrayList values cast on read.
 */
package app.launch

import app.auth2.AppVersionUtils
import app.auth2.MessageProvider
import app.bridge.AppStateHelper
import app.custinfo.CustomerInfoHelper
import app.custinfo.DataKey
import app.custinfo.MaskReleaseFlags
import app.json.JsonParser
import app.prefs.AppPrefs
import app.regulation.RegulationHelper
import app.config.RemoteConfig
import app.sela.status.AppConstants.AuUqKb
import app.sela.status.AppConstants.ConnectionClass
import app.sela.status.AppConstants.DscrrslState
import app.sela.status.AppConstants.MaskKey
import app.sela.status.AppConstants.PlanType
import app.sela.status.AppConstants.StatusCode
import app.sela.status.AppConstants.TrafficType
import app.web.AppLog
import app.web.AppResources
import app.web.DateUtils
import app.web.TextUtils2
import com.lanretix.auuqcommon.R
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 通信量データ構築
 *
 * 回線ごとの通信量データ構築とドロップダウン表示用データの構築を担う。
 */
object TrafficDataBuilder {

    // ============================================
    // 判定ヘルパー
    // ============================================

    /** ステータスが A11 / A27 / A28 以外かどうか */
    fun isNotErrorStatus(stsCd: String): Boolean =
        stsCd != StatusCode.A11.value &&
            stsCd != StatusCode.A27.value &&
            stsCd != StatusCode.A28.value

    /** 掲載対象判定（回線E / 除外Plan に該当しない場合に true） */
    fun isEligibleForNotice(
        custBasicInfo: HashMap<String, Any?>,
        apycdPlan: HashMap<String, Any?>?,
        stsCd: String
    ): Boolean {
        // 回線種別E判定: custBasicInf.circlfKb が "E" の場合は対象外
        return !(isCircuitTypeE(custBasicInfo) || hasExcludedPlan(apycdPlan, stsCd))
    }

    /** 回線種別E判定 */
    fun isCircuitTypeE(custBasicInfo: HashMap<String, Any?>): Boolean =
        custBasicInfo["circlfKb"] == "E"

    /** Planコード除外判定 */
    fun hasExcludedPlan(apycdPlan: HashMap<String, Any?>?, stsCd: String): Boolean {
        // A null plan map counts as not excluded. Otherwise the lookup runs isAllowedPlan on the
        // service info, which is true when svcd is in PLAN_CODE_BLACK_LIST, or when svcd is empty
        // and the status is not A26. A null result from the lookup also counts as not excluded.
        if (apycdPlan == null) return false
        return CustomerInfoHelper.findSvInfoByApplyType(apycdPlan) { svInfo ->
            isAllowedPlan(stsCd, svInfo)
        } ?: false
    }

    /** DCOP データ利用Plan判定 */
    fun isDcopDataPlan(
        apycdPlan: HashMap<String, Any?>?,
        trafficData: HashMap<String, Any?>
    ): Boolean {
        // Reads the card's own "type", so it must be called after buildTrafficData has set the
        // final type. Any card that is not DCOP returns false here.
        if (trafficData["type"] != TrafficType.DCOP.value) return false
        if (apycdPlan == null || apycdPlan.isEmpty()) return false

        val chrgOpentUm = apycdPlan["dtchrgOpEntUm"] as? String
        // Only a present value other than "01" continues to the field check. For example "02" goes
        // on, while "01", an empty value or a missing value returns false.
        if (!chrgOpentUm.isNullOrEmpty() && chrgOpentUm != "01") {
            return CustomerInfoHelper.findSvInfoByApplyType(apycdPlan) { svInfo ->
                hasRequiredPlanFields(svInfo)
            } ?: false
        }
        return false
    }

    /** eSIM 利用不可判定 */
    fun isEsimUnavailable(
        stsCd: String, auconid: String,
        isNotPovoPlan: Boolean, isNotNewUqPlan: Boolean
    ): Boolean {
        // A11, A27 and A28 mark eSIM as unavailable without looking at any profiles.
        if (!isNotErrorStatus(stsCd)) return true
        // If no profile list has been stored, the line is treated as unavailable.
        val profileList = JsonParser.getList("IF_OIFWBMAA0004.result.profileDlInfLst")
            ?: return true
        profileList.forEach { item ->
            @Suppress("UNCHECKED_CAST")
            val dic = item as HashMap<String, Any?>
            // return@forEach only moves on to the next profile; profiles for other lines are
            // ignored.
            if (dic["auConId"] != auconid) return@forEach
            val mtchngid = dic["mtchngid"] as? String
            val smdpplsAddress = dic["smdpplsAddress"] as? String
            // The first profile for this line that has both a matching ID and an SM-DP+ address,
            // with both plan flags true, ends the whole function with false. Kotlin allows this
            // return because forEach is inline.
            if (!mtchngid.isNullOrEmpty() && !smdpplsAddress.isNullOrEmpty() &&
                isNotPovoPlan && isNotNewUqPlan
            ) {
                return false
            }
        }
        // Reached only when no profile met every condition, including when the list is empty.
        return true
    }

    /** 非povo Plan判定 */
    fun isNotPovoPlan(planCode: String): Boolean =
        !getPlanCodeList("POVO_PLAN_CODE_LIST").contains(planCode)

    /** Plan情報の有効性判定 */
    fun isValidPlanInfo(feeplnDic: HashMap<String, Any?>?): Boolean {
        if (feeplnDic == null) return false
        // hasIdentity can be true, false or null. Only an explicit false rejects the plan; a null
        // result falls through to the dtchrgOpEntUm check.
        val hasIdentity = CustomerInfoHelper.findSvInfoByApplyType(feeplnDic) { svInfo ->
            hasServiceIdentity(svInfo)
        }
        // For example, if the lookup returns null and dtchrgOpEntUm is "02", the plan is treated
        // as valid.
        if (hasIdentity == false) return false
        val dtchrgOpEntUm = feeplnDic["dtchrgOpEntUm"] as? String
        return !dtchrgOpEntUm.isNullOrEmpty()
    }

    // ============================================
    // buildTrafficData
    // ============================================

    /**
     * 通信量データマップを構築する
     *
     * @param useDummyData ダミーデータ使用フラグ
     * @return 通信量データリストとドロップダウンデータ ({"trafficDataList": [...], "dropdownData": {...}})
     */
    fun buildTrafficData(useDummyData: Boolean): HashMap<String, Any?> {
        // Each payload falls back to an empty map when it is missing or fails to parse. Later
        // lookups then find nothing and build a bare card instead of aborting.
        val versionUtils = AppVersionUtils

        // JSONデータ読み込み
        val custInfo = JsonParser.parse(versionUtils.loadSavedData(DataKey.CUST_INF.key)) ?: HashMap()
        val feeplnInf = JsonParser.parse(versionUtils.loadSavedData(DataKey.FEE_PLAN_INF.key)) ?: HashMap()
        val auConInf = JsonParser.parse(versionUtils.loadSavedData(DataKey.AU_CON_INF.key)) ?: HashMap()
        val dataUseVlmInf = JsonParser.parse(versionUtils.loadSavedData(DataKey.DATA_USE_VLM_INF_1MONTH.key)) ?: HashMap()
        val zanDataCapacityInf = JsonParser.parse(versionUtils.loadSavedData(DataKey.ZAN_DATA_CAPACITY_INF.key)) ?: HashMap()

        // custBasicInf取得
        val custBasicInf = custInfo["custBasicInf"] as? HashMap<String, Any?> ?: HashMap()
        // Used only in the dummy-data branch, where it decides isTargetPlan.
        val isHojin = CustomerInfoHelper.isHojinCustomer(custBasicInf)

        // conListInf取得 ＋ 表示順ソート
        val conListInf = custBasicInf["conListInf"] as? ArrayList<Any?> ?: ArrayList()
        // Entries that are not maps are dropped from this key list. They stay in conListInf and
        // are filtered out again in the loop.
        val telNoList = conListInf.mapNotNullTo(ArrayList()) { con ->
            (con as? HashMap<String, Any?>)?.let { dic -> dic["telNo"].toString() }
        }
        AppLog.log("ソート前電番リスト: $telNoList")

        val sortedTelNoList = AppStateHelper.sortTelNoList(telNoList)
        AppLog.log("ソート後電番リスト: $sortedTelNoList")

        // The line list is reordered to match sortedTelNoList, so cards and dropdown entries come
        // out in that order.
        val sortedConListArray = CustomerInfoHelper.sortByTelNo(conListInf, sortedTelNoList)

        // ドロップダウン用telNoリスト
        val telNoListForDropdown = ArrayList<String>()

        // trafficItemList
        val trafficItemList = ArrayList<Any?>()

        // Each line yields at most one card. Lines that fail the reconnect check or have an empty
        // phone number yield none.
        sortedConListArray.forEach { conDicAny ->
            if (conDicAny !is HashMap<*, *>) return@forEach
            @Suppress("UNCHECKED_CAST")
            val conDic = conDicAny as HashMap<String, Any?>

            // Lines for which needsAuPhoneReconnect returns false are skipped entirely and add
            // nothing to the dropdown.
            if (!CustomerInfoHelper.needsAuPhoneReconnect(conDic)) return@forEach

            val telNo = conDic["telNo"] as? String ?: ""
            if (TextUtils2.isEmptyText(telNo)) return@forEach

            // chartItemMap作成
            val chartItem = HashMap<String, Any?>()

            val formattedTelNo = TextUtils2.formatPhoneNumber(telNo)
            chartItem["telNo"] = formattedTelNo
            // The dropdown gets one entry for each card, in the same order, so dropdown index i
            // matches card index i. The one exception is the placeholder card added when the list
            // is empty.
            telNoListForDropdown.add(formattedTelNo)

            val auConId = CustomerInfoHelper.resolveConCode(conDic)
            chartItem["auconid"] = auConId
            val stsCd = conDic["stsCd"] as? String ?: ""
            chartItem["stsCd"] = stsCd

            // Plan情報
            var planName = "--"
            var dtchrgOpentUm = ""
            var isFlatPlan = PlanType.NONE
            var apynOpcd = ""
            var svInfDic = HashMap<String, Any?>()
            // マルチステップ加入判定
            var staircaseMaxKbn = false
            // Matched by the resolved contract code, not by phone number.
            val apycdFeeplnInf = CustomerInfoHelper.findFeeplnInfo(feeplnInf, auConId)
            // Plan名、料金Plan、フラットPlan判定等を svInfo から抽出
            apycdFeeplnInf?.let { apycdFeeplnDic ->
                CustomerInfoHelper.findSvInfoByApplyType(apycdFeeplnDic) { subSvInfo ->
                    val svNm = subSvInfo["svnm"] as? String
                    if (svNm != null) {
                        // A missing svnm leaves "planName" unset. An empty one shows "--", and any
                        // other value is shown as given.
                        if (svNm.isEmpty()) {
                            chartItem["planName"] = planName
                        } else {
                            chartItem["planName"] = svNm
                            planName = svNm
                        }
                    }

                    val meriharidcObjPlnkb = subSvInfo["meriharidcObjPlnkb"] as? String
                    if (meriharidcObjPlnkb != null) {
                        chartItem["meriharidcObjPlnkb"] = meriharidcObjPlnkb
                    }

                    val ulPln = subSvInfo["ulPln"] as? String
                    ulPln?.let {
                        chartItem["ulPln"] = it
                        // useDummyData is passed as resolvePlanType's config-source switch, so it
                        // picks where the plan lists are read from. It also changes how a null
                        // meriharidcObjPlnkb is treated.
                        isFlatPlan = resolvePlanType(it, useDummyData, meriharidcObjPlnkb)
                        // Stored as a boolean for FLAT_PLAN only. In dummy mode this key is later
                        // overwritten at the flags step.
                        chartItem["isFlatPlan"] = isFlatPlan == PlanType.FLAT_PLAN
                    }

                    val svcd = subSvInfo["svcd"] as? String
                    if (svcd != null) {
                        chartItem["apynOpcd"] = svcd
                        // Kept for the povo check in the dummy-data branch. It stays empty when
                        // the service info has no svcd.
                        apynOpcd = svcd
                    }
                    val maxStep = subSvInfo["maxStepSu"] as? String
                    if (maxStep != null) {
                        chartItem["maxStepSu"] = maxStep
                    }
                    // tariffinfo部分の作成処理
                    val stepDispRltnInfLst = subSvInfo["stepDispRltnInfLst"] as? ArrayList<Any?>
                    if (stepDispRltnInfLst != null) {
                        val tariffInfList = ArrayList<String>()
                        // Non-map steps are skipped. A step without tariffInf still adds an empty
                        // string, so list positions follow the steps that are maps.
                        stepDispRltnInfLst.forEach { stepDispAny ->
                            if (stepDispAny is HashMap<*, *>) {
                                @Suppress("UNCHECKED_CAST")
                                val stepDisp = stepDispAny as HashMap<String, Any?>
                                val str1 = stepDisp["tariffInf"] as? String ?: ""
                                tariffInfList.add(str1)
                            }
                        }
                        chartItem["tariffInf"] = tariffInfList
                    }
                    // マルチステップ加入判定
                    val svStaircaseMaxKbn = subSvInfo["staircaseMaxKbn"] as? String
                    svStaircaseMaxKbn?.let {
                        chartItem["staircaseMaxKbn"] = it
                        staircaseMaxKbn = (it == "1")
                    }
                    val maxDataVlmThsdvl = subSvInfo["maxDataVlmThsdvl"] as? String
                    maxDataVlmThsdvl?.let { chartItem["maxDataVlmThsdvl"] = it }

                    // Holds the service info last seen by the lambda. putMultiRegulationData reads
                    // it later; if no lambda call happened it stays an empty map.
                    svInfDic = subSvInfo
                }
                // Read from the fee-plan map itself, not from the service info. "02" selects the
                // gauge display below.
                val dtchrg = apycdFeeplnDic["dtchrgOpEntUm"] as? String
                dtchrg?.let {
                    chartItem["dtchrgopentum"] = it
                    dtchrgOpentUm = it
                }
            }

            // 回線種別等の情報
            val auConInfDic = CustomerInfoHelper.findAuInfo(auConInf, auConId)
            auConInfDic?.let { dic ->
                val circlfKb = dic["circlfKb"] as? String
                // The line's circlfKb is stored as "ntwClf". The LTE branch reads it again to
                // decide whether to show usage.
                circlfKb?.let { chartItem["ntwClf"] = it }
                val termkb = dic["termkb"] as? String
                termkb?.let { chartItem["termkb"] = it }
            }

            // データ表示モードの確認
            chartItem["type"] = TrafficType.MESSAGE.value

            // Active statuses get usage data. Every other status gets a MESSAGE card carrying the
            // matching status error text.
            val isShowablePlan = CustomerInfoHelper.isActiveStsCd(stsCd)
            if (isShowablePlan) {
                // 掲載ステータス処理
                val dataUseVlmInfDic = CustomerInfoHelper.findDataUseVlmInfo(dataUseVlmInf, auConId)
                dataUseVlmInfDic?.let { vlmInfDic ->
                    (vlmInfDic["dataUseJskInf"] as? HashMap<String, Any?>)?.let { dataUseJskInf ->
                        // 複数規制対応: 規制情報がある場合は変換データを設定
                        putMultiRegulationData(chartItem, svInfDic, dataUseJskInf)

                        // For example, with regulation data the value comes from
                        // "stepSpdrglCntCmGbs"; without it, from "cntOutCmGbs". In either case
                        // "-1" or "abc" is dropped, and "3.5" is stored unchanged as text.
                        val ulCmDomeGbs = (if (chartItem["multiRegulationDatas"] != null) {
                            // 複数規制対象プランの場合は変換データから取得
                            chartItem["stepSpdrglCntCmGbs"]
                        } else {
                            // 非対象プランの場合はデータ利用実績から取得
                            dataUseJskInf["cntOutCmGbs"]
                        }) as? String
                        ulCmDomeGbs?.let { value ->
                            value.toDoubleOrNull()?.let { doubleValue ->
                                if (doubleValue >= 0) {
                                    chartItem["ulCmDomeGbs"] = value
                                }
                            }
                        }

                        val hsmHspamMfeeSumup = dataUseJskInf["hsmHspamMfeeSumup"] as? String
                        hsmHspamMfeeSumup?.let { prdRstVal ->
                            prdRstVal.toDoubleOrNull()?.let { doubleValue ->
                                if (doubleValue >= 0) {
                                    // Only non-negative numeric text is formatted with two
                                    // decimals. Other values leave the key unset.
                                    chartItem["hsmHspamMfeeSumup"] =
                                        TextUtils2.formatSizeMb(prdRstVal, DecimalFormat("0.00"))
                                }
                            }
                        }
                    }
                }

                // 表示タイプ別のチャート項目作成
                val isPitattoOrDcop = dtchrgOpentUm == "02" || staircaseMaxKbn
                // A plan value of "02" or a staircase plan gets a remaining-capacity gauge. Every
                // other active line falls to the LTE usage branch.
                if (isPitattoOrDcop) {
                    chartItem["value"] = ""
                    chartItem["maxValue"] = ""

                    if (staircaseMaxKbn) {
                        // HYBRID takes precedence over the plan-type choice, even for unlimited
                        // plans.
                        chartItem["type"] = TrafficType.HYBRID.value
                    } else {
                        // Plan種別による表示タイプ判定
                        chartItem["type"] = when {
                            // The order matters here. UNLIMITED and USE_FREE_PREMIUM plans come
                            // first, then a single-step plan shows PITATTO, and everything else
                            // shows DCOP.
                            isFlatPlan == PlanType.UNLIMITED_PLAN ||
                                isFlatPlan == PlanType.USE_FREE_PREMIUM_PLAN -> TrafficType.UNLIMITED.value
                            CustomerInfoHelper.hasSingleStepSvInfo(apycdFeeplnInf) -> TrafficType.PITATTO.value
                            else -> TrafficType.DCOP.value
                        }
                    }

                    val zanDataCapacityInfDic =
                        CustomerInfoHelper.findZanDataCapacityInfo(zanDataCapacityInf, auConId)
                    // The result is indexed directly, and a missing capacity value becomes an
                    // empty string.
                    val zanDataCapcty = zanDataCapacityInfDic["zanDataCapcty"] as? String ?: ""

                    // In dummy mode the value is written even when it is blank, so the card gets
                    // "" rather than being left without the key.
                    if (zanDataCapcty.isNotBlank() || useDummyData) {
                        chartItem["value"] = zanDataCapcty
                        chartItem["zanDataCapcty"] = zanDataCapcty
                        (dataUseVlmInfDic?.get("dataUseJskInf") as? HashMap<String, Any?>)?.let { jskInf ->
                            val uprlmtGbsSum = jskInf["dataUseVlmUprlmtGbsSum"] as? String
                            // The gauge maximum is set only when the limit parses to more than
                            // zero. "0" or non-numeric text leaves maxValue as "".
                            uprlmtGbsSum?.toDoubleOrNull()?.let { value ->
                                if (value > 0) chartItem["maxValue"] = uprlmtGbsSum
                            }
                        }
                    }

                    (zanDataCapacityInfDic["cntmCovAmountZanDataVlm"] as? String)?.let {
                        chartItem["cntmCovAmountZanDataVlm"] = it
                    }
                    (zanDataCapacityInfDic["buyZanDataVlm"] as? String)?.let {
                        chartItem["buyZanDataVlm"] = it
                    }
                    (zanDataCapacityInfDic["buyDataVldPrd"] as? String)?.let {
                        chartItem["buyDataVldPrd"] = it
                    }
                    (zanDataCapacityInfDic["nowZanDataVlm"] as? String)?.let {
                        chartItem["nowZanDataVlm"] = it
                    }
                    (zanDataCapacityInfDic["stepChrPlanStepNum"] as? String)?.let {
                        chartItem["stepChrPlanStepNum"] = it
                    }

                    (dataUseVlmInfDic?.get("dataUseJskInf") as? HashMap<String, Any?>)?.let { dataUseJskInf ->
                        val dataUseGbsSum = dataUseJskInf["dataUseGbsSum"] as? String
                        // This is true when the usage parses as a number. For example "1.25" gives
                        // true, while "" or a missing value gives false.
                        chartItem["isCorrectDataUseVlm"] = dataUseGbsSum?.toFloatOrNull() != null
                        chartItem["dataUseVlm"] = dataUseJskInf["dataUseGbsSum"] as? String ?: ""
                        chartItem["lfeeImprtFinYmd"] = dataUseJskInf["lstAgrgFinDt"] as? String ?: ""
                    }
                } else {
                    // Without a usage record the card stays a MESSAGE type with no message text.
                    dataUseVlmInfDic?.let { vlmInfDic ->
                        if (useDummyData) {
                            (vlmInfDic["dataUseJskInf"] as? HashMap<String, Any?>)?.let { jskInf ->
                                val dataUseGbsSum = jskInf["dataUseGbsSum"] as? String
                                // In dummy mode any non-empty usage switches the card to LTE
                                // before the network check runs.
                                if (!dataUseGbsSum.isNullOrEmpty()) {
                                    chartItem["dataUseVlm"] = dataUseGbsSum
                                    chartItem["type"] = TrafficType.LTE.value
                                }
                            }
                        }

                        (auConInfDic?.get("circlfKb") as? String)?.let { circlfKb ->
                            (vlmInfDic["dataUseJskInf"] as? HashMap<String, Any?>)?.let { jskInf ->
                                val lstAgrgFinDt = jskInf["lstAgrgFinDt"] as? String ?: ""
                                chartItem["lfeeImprtFinYmd"] = lstAgrgFinDt
                                val dataUseGbsSumVal = jskInf["dataUseGbsSum"] as? String ?: ""
                                // Non-numeric or missing usage counts as 0.0. The card then shows
                                // as LTE only if the network class is supported.
                                val dataUseGbsSum = dataUseGbsSumVal.toDoubleOrNull() ?: 0.0
                                // For example, an unsupported class with usage "0.00" keeps the
                                // MESSAGE type, while usage "0.5" switches it to LTE.
                                if (CustomerInfoHelper.isSupportedNwKbn(circlfKb) || dataUseGbsSum > 0) {
                                    chartItem["value"] = dataUseGbsSumVal
                                    chartItem["dataUseVlm"] = dataUseGbsSumVal
                                    chartItem["type"] = TrafficType.LTE.value
                                }
                            }
                        }
                    }
                }
            } else {
                // Only the error message and the plan value are filled in. Usage and capacity data
                // are not read for these lines.
                chartItem["type"] = TrafficType.MESSAGE.value
                chartItem["message"] = getStatusErrorMessage(stsCd)
                apycdFeeplnInf?.let {
                    val dtchrg = it["dtchrgOpEntUm"] as? String
                    dtchrg?.let { v -> chartItem["dtchrgopentum"] = v }
                }
            }

            // 表示判定用フラグ
            if (useDummyData) {
                // The flags below are computed only in dummy mode. Corporate customers are never
                // target plans.
                val isTargetPlan = !isHojin && isEligibleForNotice(custBasicInf, apycdFeeplnInf, stsCd)
                chartItem["isShowablePlan"] = isShowablePlan
                chartItem["isTargetPlan"] = isTargetPlan
                chartItem["isValidPlanInfo"] = isValidPlanInfo(apycdFeeplnInf)
                val isNotPovo = isNotPovoPlan(apynOpcd)
                chartItem["isNotPovoPlan"] = isNotPovo
                val isNotNewUq = isNotNewUqPlan(conDic)
                chartItem["isNotNewUqPlan"] = isNotNewUq
                // Uses the povo and NewUq results computed just above, so both flags agree with
                // isNotEsimAvailable.
                chartItem["isNotEsimAvailable"] = isEsimUnavailable(stsCd, auConId, isNotPovo, isNotNewUq)
                // This replaces the FLAT_PLAN boolean from the plan lookup. It must stay after
                // every type assignment, because isDcopDataPlan reads "type".
                chartItem["isFlatPlan"] = isDcopDataPlan(apycdFeeplnInf, chartItem)
            }

            trafficItemList.add(chartItem)
        }

        // trafficItemListが0件の場合
        if (trafficItemList.isEmpty()) {
            // A single message card stands in when no line qualified. The dropdown list stays
            // empty in that case.
            trafficItemList.add(
                hashMapOf(
                    "message" to MessageProvider.getMessage(
                        "Widget.Message.Message43",
                        AppResources.getString(R.string.widget_message_message43)
                    ),
                    "type" to TrafficType.MESSAGE.value
                )
            )
        }

        // ドロップダウン構築
        val dropdownDic = JsonParser.parse("dropdownData") ?: HashMap()
        // The phone list replaces any "telNoList" already present in the parsed dropdown map.
        dropdownDic["telNoList"] = telNoListForDropdown

        return hashMapOf<String, Any?>(
            "trafficDataList" to trafficItemList,
            "dropdownData" to dropdownDic
        )
    }

    // ============================================
    // getIdStatusCode
    // ============================================

    /**
     * IDステータスコードを取得する
     *
     * @param custInf 顧客情報
     * @return ID区分
     */
    fun getIdStatusCode(custInf: HashMap<String, Any?>): String? {
        val custBasicInf = custInf["custBasicInf"] as? HashMap<String, Any?> ?: HashMap()
        val conListInf = custBasicInf["conListInf"] as? ArrayList<Any?> ?: ArrayList()
        // NewUq 回線の有無
        val hasNewUq = conListInf.any { conDic ->
            @Suppress("UNCHECKED_CAST")
            val dic = conDic as HashMap<String, Any?>
            dic["auUqKb"] == AuUqKb.NewUq.value
        }

        val idDscrkb = custBasicInf["idDscrkb"] as? String

        // An OPEN_ID customer with at least one NewUq line reports CLOSE_ID. Every other case
        // returns idDscrkb unchanged, which may be null when it is missing.
        return if (idDscrkb == DscrrslState.OPEN_ID.value && hasNewUq) {
            DscrrslState.CLOSE_ID.value
        } else {
            idDscrkb
        }
    }

    // ============================================
    // getDailyUsageList
    // ============================================

    /** 日別データ利用量リストを取得する（未取得の場合は空リスト） */
    fun getDailyUsageList(): ArrayList<Any?> {
        // A missing or non-list entry yields a new empty list.
        return CustomerInfoHelper.getDailyUsageData()["dataUseVlmDailyInfList"] as? ArrayList<Any?>
            ?: ArrayList()
    }

    // ============================================
    // getWidgetStatusMessage
    // ============================================

    /**
     * ウィジェット表示用のメッセージを取得する
     *
     * au回線に A27 以外のステータスがある場合や顧客情報がない場合は null
     */
    fun getWidgetStatusMessage(): String? {
        val messageIds = ArrayList<Int>()
        // Any missing level of customer data returns null rather than a message.
        val custInfo = JsonParser.parse(AppVersionUtils.loadSavedData(DataKey.CUST_INF.key)) ?: return null
        val custBasicInf = custInfo["custBasicInf"] as? HashMap<String, Any?> ?: return null
        val conListInf = custBasicInf["conListInf"] as? ArrayList<Any?> ?: return null
        for (conDicAny in conListInf) {
            // Non-map entries and lines that are not au phone lines add Message47.
            if (conDicAny !is HashMap<*, *>) {
                messageIds.add(R.string.widget_message_message47)
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val conDic = conDicAny as HashMap<String, Any?>
            if (conDic["conClf"] != ConnectionClass.AU_PHONE.value) {
                messageIds.add(R.string.widget_message_message47)
                continue
            }
            val stsCd = conDic["stsCd"] as? String ?: ""
            // A single au phone line with a status other than A27 cancels the message entirely,
            // even if earlier lines were collected.
            if (stsCd != StatusCode.A27.value) return null
            messageIds.add(R.string.widget_message_message51)
        }
        // At least one A27 au phone line gives Message51. Otherwise, including an empty line list,
        // the result is Message47.
        if (messageIds.contains(R.string.widget_message_message51)) {
            return MessageProvider.getMessage("Widget.Message.Message51", AppResources.getString(R.string.widget_message_message51))
        }
        return MessageProvider.getMessage("Widget.Message.Message47", AppResources.getString(R.string.widget_message_message47))
    }

    // ============================================
    // addRecentUsage
    // ============================================

    /**
     * 直近利用情報をパースデータに追加する
     *
     * @param parsedData パース済みデータ辞書
     * @param targetAuconid 対象回線ID
     * @param if0013ConInfLst IF0013の回線情報リスト
     * @return パースデータ辞書（直近利用情報追加後）
     */
    fun addRecentUsage(
        parsedData: HashMap<String, Any?>,
        targetAuconid: String,
        if0013ConInfLst: ArrayList<Any?>
    ): HashMap<String, Any?> {
        // 対象回線のdailyInfを取得
        val targetConInf = if0013ConInfLst.firstOrNull { item ->
            @Suppress("UNCHECKED_CAST")
            val dic = item as HashMap<String, Any?>
            // The first entry whose auconid matches wins. Later duplicates are ignored.
            dic["auconid"] == targetAuconid
        } as? HashMap<String, Any?> ?: return parsedData

        // With no matching line or no dailyInf, parsedData is returned untouched and no chart keys
        // are added.
        val dailyInf = targetConInf["dailyInf"] as? HashMap<String, Any?> ?: return parsedData

        val dailyInfList = dailyInf["dailyInfList"] as? ArrayList<Any?> ?: ArrayList()

        // 7日分の利用データ
        parsedData["weeklyChartData"] = buildWeeklyUsage(
            dailyInfList = dailyInfList
        )

        // 直近利用日時
        @Suppress("UNCHECKED_CAST")
        val firstDailyItem = dailyInfList.firstOrNull() as HashMap<String, Any?>? ?: HashMap()

        // The first list entry is taken as the most recent day. An empty list leaves both the date
        // and the value as empty strings.
        val dateString = firstDailyItem["useymd"] as? String ?: ""
        val dataUseVlmGbs = firstDailyItem["dataUseVlmGbs"] as? String ?: ""

        // パースデータに直近利用日時を追加
        parsedData["recentDataUseDate"] = dateString
        // The Japanese locale fixes "." as the decimal mark. The value is formatted to two
        // decimals whatever the device locale is.
        parsedData["recentDataUseValue"] = TextUtils2.formatNumber(dataUseVlmGbs, DecimalFormat("0.00", DecimalFormatSymbols(Locale.JAPAN)))

        return parsedData
    }

    // ============================================
    // getStatusErrorMessage
    // ============================================

    /**
     * ステータスコードに応じたエラーメッセージを取得する
     *
     * @param stsCd ステータスCD
     * @return エラーメッセージ文字列
     */
    fun getStatusErrorMessage(stsCd: String): String {
        return when (stsCd) {
            StatusCode.A11.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message1", AppResources.getString(R.string.statusErrorMessage_message_message1))
            StatusCode.A12.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message2", AppResources.getString(R.string.statusErrorMessage_message_message2))
            StatusCode.A22.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message3", AppResources.getString(R.string.statusErrorMessage_message_message3))
            StatusCode.A23.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message4", AppResources.getString(R.string.statusErrorMessage_message_message4))
            StatusCode.A24.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message5", AppResources.getString(R.string.statusErrorMessage_message_message5))
            StatusCode.A26.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message6", AppResources.getString(R.string.statusErrorMessage_message_message6))
            StatusCode.A27.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message7", AppResources.getString(R.string.statusErrorMessage_message_message7))
            StatusCode.A28.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message7", AppResources.getString(R.string.statusErrorMessage_message_message7))
            StatusCode.A29.value -> MessageProvider.getMessage("StatusErrorMessage.Message.Message8", AppResources.getString(R.string.statusErrorMessage_message_message8))
            else -> MessageProvider.getMessage("StatusErrorMessage.Message.Message9", AppResources.getString(R.string.statusErrorMessage_message_message9))
        }
    }

    // ============================================
    // ヘルパー関数
    // ============================================

    /**
     * 日別利用データから週間チャート用データを作成する
     *
     * 先頭から最大7件を対象とし、日付・利用量が揃っている要素のみ追加する。
     * 元データが空の場合は空日付・値 "0" の要素を1件返す。
     */
    private fun buildWeeklyUsage(dailyInfList: ArrayList<Any?>): ArrayList<HashMap<String, Any?>> {
        if (dailyInfList.isEmpty()) {
            // A single zero point with an empty date keeps the chart from receiving an empty list.
            return arrayListOf(hashMapOf<String, Any?>("date" to "", "value" to "0"))
        }
        val weeklyUsage = ArrayList<HashMap<String, Any?>>()
        for ((index, item) in dailyInfList.withIndex()) {
            @Suppress("UNCHECKED_CAST")
            val dailyInfo = item as HashMap<String, Any?>
            // 直近7日分のみ
            if (index >= 7) break
            val useymd = dailyInfo["useymd"] as? String ?: ""
            val dataUseVlmGbs = dailyInfo["dataUseVlmGbs"] as? String ?: ""
            // Days missing a date or an amount are skipped, so the chart can hold fewer than seven
            // points.
            if (useymd.isNotEmpty() && dataUseVlmGbs.isNotEmpty()) {
                weeklyUsage.add(
                    hashMapOf<String, Any?>(
                        "date" to DateUtils.convertFormat(useymd, "yyyyMMdd", "d"),
                        "value" to TextUtils2.formatNumber(dataUseVlmGbs, DecimalFormat("0.00", DecimalFormatSymbols(Locale.JAPAN)))
                    )
                )
            }
        }
        return weeklyUsage
    }

    /** svcd が除外プランコードに含まれるか（svcd 未設定時は stsCd が A26 以外か） */
    private fun isAllowedPlan(stsCd: String, svInfo: HashMap<String, Any?>): Boolean {
        val svcd = svInfo["svcd"] as? String
        // A non-empty svcd is checked against PLAN_CODE_BLACK_LIST. Without svcd, every status
        // except A26 counts.
        return if (!svcd.isNullOrEmpty()) {
            val excludedPlanCodes = getPlanCodeList("PLAN_CODE_BLACK_LIST")
            excludedPlanCodes.contains(svcd)
        } else {
            stsCd != StatusCode.A26.value
        }
    }

    /**
     * 必須Planフィールドの有無確認
     * @param svInfo サービス情報
     * @return maxStepSu / ulPln / meriharidcObjPlnkb がすべて文字列の場合は true
     */
    private fun hasRequiredPlanFields(svInfo: HashMap<String, Any?>): Boolean {
        // Only the type is checked, so empty strings still count as present.
        val hasMaxStepSu = svInfo["maxStepSu"] is String
        val hasUlPln = svInfo["ulPln"] is String
        val hasMeriharidc = svInfo["meriharidcObjPlnkb"] is String
        return hasMaxStepSu && hasUlPln && hasMeriharidc
    }

    /** 回線が NewUq 区分でないかどうか */
    private fun isNotNewUqPlan(conInfDic: HashMap<String, Any?>): Boolean {
        // A missing auUqKb also counts as not NewUq.
        return conInfDic["auUqKb"] != AuUqKb.NewUq.value
    }

    /**
     * 必須サービス識別フィールドの有無確認
     * @param svInfo サービス情報
     * @return svnm / ulPln / svcd がすべて空でない場合は true
     */
    private fun hasServiceIdentity(svInfo: HashMap<String, Any?>): Boolean {
        val svnm = svInfo["svnm"] as? String
        // Each field is checked in turn and the first missing or empty one returns false.
        if (svnm.isNullOrEmpty()) return false
        val ulPln = svInfo["ulPln"] as? String
        if (ulPln.isNullOrEmpty()) return false
        val svcd = svInfo["svcd"] as? String ?: ""
        return svcd.isNotEmpty()
    }

    /**
     * 複数規制データ設定
     *
     * svInf に規制情報がある場合のみ、dataUseJskInf から変換した
     * multiRegulationDatas と stepSpdrglCntCmGbs を trafficData に設定する。
     *
     * @param trafficData 設定先のカードデータ
     * @param svInf サービス情報
     * @param dataUseJskInf データ利用実績情報
     */
    fun putMultiRegulationData(
        trafficData: HashMap<String, Any?>,
        svInf: HashMap<String, Any?>,
        dataUseJskInf: HashMap<String, Any?>
    ) {
        // Without regulation info in the service data, nothing is written. The caller then takes
        // ulCmDomeGbs from the usage record.
        if (!RegulationHelper.hasRegulation(svInf)) return

        RegulationHelper.getRegulationData(dataUseJskInf, CustomerInfoHelper.isMultiSpeedBadgeEnabled()).let { regData ->
            @Suppress("UNCHECKED_CAST")
            val multiData = regData["multiRegulationDatas"] as? HashMap<String, Any?> ?: hashMapOf()
            // The map is always written once the regulation check passes, even if it is empty. The
            // caller tests only that the key is not null.
            trafficData["multiRegulationDatas"] = multiData
            (regData["stepSpdrglCntCmGbs"] as? String)?.let { trafficData["stepSpdrglCntCmGbs"] = it }
        }
    }

    /**
     * Plan種別判定
     *
     * @param ulPln 料金Plan
     * @param useRemoteConfig 設定値の取得元切替フラグ
     * @param meriharidcObjPlnkb 緩和plan区分
     * @return Plan種別
     */
    fun resolvePlanType(
        ulPln: String, useRemoteConfig: Boolean,
        meriharidcObjPlnkb: String?
    ): PlanType {
        // A blank ulPln can never match, so it returns NONE before any settings are read.
        if (ulPln.isBlank()) return PlanType.NONE

        // With the flag set, a missing meriharidcObjPlnkb gives NONE even if ulPln is listed.
        if (useRemoteConfig && meriharidcObjPlnkb == null) {
            return PlanType.NONE
        }

        // 無制限Plan対象判定
        val unlimitedPlanListStr = if (useRemoteConfig) {
            // The flag chooses the source: true reads AppPrefs and false reads RemoteConfig. The
            // flat list below follows the same rule.
            AppPrefs.getString("UNLIMITED_PLAN_TARGET_ULPLN")
        } else {
            RemoteConfig.getString("UNLIMITED_PLAN_TARGET_ULPLN")
        }

        // Whitespace is removed and the text is split on commas. For example " X, Y " becomes
        // ["X","Y"]. An empty setting becomes [""], which cannot match a non-blank ulPln.
        val unlimitedPlanList = unlimitedPlanListStr
            .replace("\\s+".toRegex(), "")
            .split(",")

        // フラットPlan対象判定
        val flatPlanKey = "FLAT_PLAN_TARGET_ULPLN"
        val flatPlanListStr = if (useRemoteConfig) {
            AppPrefs.getString(flatPlanKey)
        } else {
            RemoteConfig.getString(flatPlanKey)
        }

        val flatPlanList = flatPlanListStr
            .replace("\\s+".toRegex(), "")
            .split(",")

        val useFreePremiumMask = MaskReleaseFlags.isMaskReleased(MaskKey.UseFreePremMask)

        // The checks run in order, so a code in both lists is treated as UNLIMITED_PLAN. The "A"
        // premium case applies only when that mask has been released.
        return when {
            unlimitedPlanList.contains(ulPln) -> PlanType.UNLIMITED_PLAN
            flatPlanList.contains(ulPln) -> PlanType.FLAT_PLAN
            useFreePremiumMask && ulPln == "A" -> PlanType.USE_FREE_PREMIUM_PLAN
            else -> PlanType.NONE
        }
    }

    /**
     * 設定値のカンマ区切りプランコードリストを取得する（空要素は除外）
     */
    fun getPlanCodeList(key: String): List<String> {
        val growFlat = AppPrefs.getString(key)
        // Always reads AppPrefs. For example "P1,,P2, " gives ["P1","P2"] because blank parts are
        // dropped. Entries are not trimmed, so " P1" stays as it is.
        return if (growFlat.isBlank()) {
            emptyList()
        } else {
            growFlat.split(",")
                .filter { it.isNotBlank() }
        }
    }
}
