/*
 * Turns widget payloads held in string-keyed maps into display-ready maps. convertTrafficList
 * classifies each traffic entry by its type and, for hybrid plans, by a derived state, then sends
 * it to the pitatto, DCOP or unlimited builder; these rewrite keys such as value, maxValue and the
 * graph keys in the same map and return it. The 5G sum display, recent-usage data and the display
 * flags are then applied in that order. The other public functions parse JSON text or input maps
 * for disaster boards, emergency info, important news, self-care links and the news feed. Most of
 * them stamp their result with updateTime and updateTimeWithSeconds, and most reads use safe casts
 * that turn a missing or wrongly typed value into an empty string.
 */
package app.widget.data

import app.auth2.MessageProvider
import app.common.XUtils
import app.config.RemoteConfig
import app.sela.status.AppConstants
import app.web.AppResources
import app.web.DateUtils
import app.web.JsonResult
import app.web.JsonUtil
import app.web.TextHelper
import app.launch.TrafficDataBuilder
import com.lanretix.auuqcommon.R
import io.repro.android.newsfeed.NewsFeedEntry

/**
 * Holds only companion functions, and being abstract it cannot be instantiated, so callers use it
 * as WidgetDataMapper.convertTrafficList and the like.
 */
abstract class WidgetDataMapper {

    companion object {

        /**
         * ハイブリッドプランの状態を判定する
         */
        private fun resolveHybridState(map: HashMap<String, Any?>): AppConstants.HybridState {
            // maxStepSuを取得する
            val maxStepSuStr = (map["maxStepSu"] ?: "") as? String ?: return AppConstants.HybridState.PITATTO

            // maxStepSuをInt型に変換する
            //    - 変換失敗なら「ピタッと」状態と判定
            val maxStepSu = maxStepSuStr.toIntOrNull() ?: return AppConstants.HybridState.PITATTO

            // stepChrPlanStepNumを取得する
            val stepNumStr = (map["stepChrPlanStepNum"] ?: "") as? String ?: return AppConstants.HybridState.PITATTO

            // stepChrPlanStepNumをInt型に変換する
            //    - 変換失敗なら「ピタッと」状態と判定
            val stepNum = stepNumStr.toIntOrNull() ?: return AppConstants.HybridState.PITATTO

            // isCorrectDataUseVlmがfalseの場合は「ピタッと」状態と判定
            val isCorrectDataUseVlm = (map["isCorrectDataUseVlm"] ?: null) as? Boolean
            // A missing or non-Boolean isCorrectDataUseVlm gives null here and does not stop the
            // check; only an explicit false forces PITATTO.
            if (isCorrectDataUseVlm == false) {
                return AppConstants.HybridState.PITATTO
            }

            // dataUseVlmをFloat型に変換する
            //    - 変換失敗なら「ピタッと」状態と判定
            val dataUseVlmStr = (map["dataUseVlm"] ?: "") as? String ?: return AppConstants.HybridState.PITATTO
            // A missing key reads as "", which toFloatOrNull rejects, so a hybrid entry lacking
            // any of the four numeric fields is treated as PITATTO.
            val dataUseVlm = dataUseVlmStr.toFloatOrNull() ?: return AppConstants.HybridState.PITATTO

            // maxDataVlmThsdvlをFloat型に変換する
            val maxDataVlmThsdvlStr = (map["maxDataVlmThsdvl"] ?: "") as? String ?: return AppConstants.HybridState.PITATTO
            val maxDataVlmThsdvl = maxDataVlmThsdvlStr.toFloatOrNull() ?: return AppConstants.HybridState.PITATTO

            // Example: maxStepSu "3" with stepChrPlanStepNum "3" gives PITATTO. With step "4",
            // dataUseVlm "20.5" and maxDataVlmThsdvl "20" it gives MAX, and with dataUseVlm "10"
            // it gives HYBRID_TRANSITION.
            if (stepNum <= maxStepSu) {
                // stepNum <= maxStepSuの場合、ピタッと状態と判定する
                return AppConstants.HybridState.PITATTO
            }

            return if (dataUseVlm >= maxDataVlmThsdvl) {
                // dataUseVlm >= maxDataVlmThsdvlの場合、MAX状態と判定する
                AppConstants.HybridState.MAX
            } else {
                // dataUseVlm < maxDataVlmThsdvlの場合、HYBRID遷移状態と判定する
                AppConstants.HybridState.HYBRID_TRANSITION
            }
        }

        /**
         * 料金プラン情報が無効か判定する
         */
        private fun isTariffInvalid(map: HashMap<String, Any?>): Boolean {
            // 料金プラン情報が空の場合は無効と判定する
            val tariffInf = (map["tariffInf"] ?: ArrayList<String?>()) as? ArrayList<String?>
                ?: ArrayList()
            // A missing tariffInf, or one that is not an ArrayList, falls back to an empty list
            // and so counts as invalid.
            if (tariffInf.isEmpty()) {
                return true
            }
            // Int型に変換できない要素がある場合は無効と判定する
            for (tariffItem in tariffInf) {
                // A single null or non-integer entry makes the whole list invalid. For example,
                // ["1","2"] is valid but ["1","x"] is not.
                if (tariffItem?.toIntOrNull() == null) {
                    return true
                }
            }
            return false
        }

        /**
         * 5G対象Widget判定
         */
        private fun isFiveGWidget(map: HashMap<String, Any?>): Boolean {
            // A missing or non-String termkb reads as "", which never equals "W".
            val termkb = (map["termkb"] ?: "") as? String ?: ""

            // termkbが "W" か判定する
            if (termkb == "W") {
                val ntwClf = (map["ntwClf"] ?: "") as? String ?: ""
                // LTE and NSA networks always qualify. SA depends on the remote flag read below.
                if (ntwClf == AppConstants.NetworkType.LTE.value || ntwClf == AppConstants.NetworkType.NSA.value) {
                    // LTEまたはNSAの場合は対象
                    return true
                } else if (ntwClf == AppConstants.NetworkType.SA.value) {
                    // SAの場合はRELEASE_FULL_WIDGET_5G_SAの設定で判定する
                    val release5gSaFlg = RemoteConfig.getString("RELEASE_FULL_WIDGET_5G_SA")
                    // The flag is read from remote config on every call, and any value other than
                    // "1", including an unset one, excludes SA.
                    return if (release5gSaFlg == "1") {
                        true
                    } else {
                        false
                    }
                }
            }
            // A termkb other than "W", or an ntwClf matching none of the three network types, is
            // not a 5G widget.
            return false
        }

        /**
         * カテゴリが比較対象カテゴリに含まれるか判定する
         */
        private fun hasMatchingCategory(map: HashMap<String, Any?>, comparisonCategory: String): Boolean {
            val mapCategory = (map["category"] ?: "") as? String
            // Only the whole string is trimmed here; each piece is trimmed in the loop below.
            val mapCategoryList = mapCategory?.trim()?.split(",") ?: emptyList()
            // The comparison pieces are not trimmed. Entry category " a, b" matches "b,c", because
            // " b" is trimmed to "b", but it would not match "x, b", whose piece is " b".
            val comparisonCategoryList = comparisonCategory.split(",")

            // An empty comparison string matches nothing, whatever the entry's categories.
            if (!TextHelper.isNullOrEmpty(comparisonCategory)) {
                for (category in mapCategoryList) {
                    if (comparisonCategoryList.contains(category.trim())) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * グラフデータが欠けているか判定する
         */
        private fun isGraphDataMissing(map: HashMap<String, Any?>): Boolean {
            // An empty map has nothing to draw, so it counts as missing.
            if (map.isEmpty()) {
                return true
            }

            // nowZanDataVlmの数値を取得する
            val nowZanData = ((map["nowZanDataVlm"] ?: "0") as? String ?: "0").toDoubleOrNull()
            // cntmCovAmountZanDataVlmの数値を取得する
            val cntmCovAmountZanData = ((map["cntmCovAmountZanDataVlm"] ?: "0") as? String ?: "0").toDoubleOrNull()
            // buyZanDataVlmの数値を取得する
            val buyZanData = ((map["buyZanDataVlm"] ?: "0") as? String ?: "0").toDoubleOrNull()

            // Absent or non-String values default to "0" and count as present. Only a string that
            // is present but not numeric, such as "" or "--", marks the graph as missing.
            return nowZanData == null || cntmCovAmountZanData == null || buyZanData == null
        }

        /**
         * 表示用フラグ設定
         */
        private fun applyDisplayFlags(
            map: HashMap<String, Any?>,
            hideAmount: Boolean,
            showError: Boolean
        ): HashMap<String, Any?> {
            // hideAmountがtrueの場合、データ量関連のキーを削除する
            if (hideAmount) {
                // These are the amount and graph keys that the builders fill. Removing them leaves
                // type, labels and flags in place.
                val keysToRemove = arrayOf(
                    "zanDataCapcty",
                    "maxValue",
                    "stepNum",
                    "stepChrPlanStepNum",
                    "graphMaxValue",
                    "graphValue",
                    "cntmCovAmountZanDataVlm",
                    "buyZanDataVlm",
                    "value"
                )

                keysToRemove.forEach { key ->
                    map.remove(key)
                }
            }

            // showErrorがtrueの場合、エラーメッセージを設定する
            if (showError) {
                // Looks up the message by its key, passing the bundled string resource as the
                // second argument.
                map["dataUseErrorMsg"] = MessageProvider.getMessage(
                    "Widget.Message.Message52",
                    AppResources.getString(R.string.widget_message_message52)
                )
            }

            // Returns the same instance it received, now changed in place.
            return map
        }

        /**
         * 無制限プランの表示設定
         */
        private fun setUnlimitedDisplay(map: HashMap<String, Any?>): HashMap<String, Any?> {
            // typeに無制限を設定する
            map["type"] = AppConstants.TrafficType.UNLIMITED.value
            // ulCmDomeGbsをvalueに設定する
            map["value"] = (map["ulCmDomeGbs"] ?: "") as? String ?: ""
            // The unlimited display shows ulCmDomeGbs as its value. Any earlier value, such as
            // dataUseVlm, is overwritten.
            return map
        }

        /**
         * 上限値の最大値を取得する（空の場合は "0"）
         */
        private fun resolveMaxValue(map: HashMap<String, Any?>): String {
            val rawMax = (map["maxValue"] ?: "") as? String ?: ""
            // Example: an absent maxValue or "" gives "0", while "30" stays "30".
            return rawMax.ifEmpty { "0" }
        }

        /**
         * DCOPタイプのグラフデータ設定
         */
        private fun buildDcopGraph(map: HashMap<String, Any?>): HashMap<String, Any?> {
            val zanDataCapcty = (map["zanDataCapcty"] ?: "") as? String ?: ""

            // グラフ用のキーに値をコピーする
            map["graphMaxValue"] = (map["maxValue"] ?: "") as? String ?: ""

            // graphMaxValue and graphValue are copied before maxValue is normalized, and
            // graphMaxValue is overwritten two lines below.
            map["graphValue"] = (map["value"] ?: "") as? String ?: ""

            // Depends on the remaining capacity string as read, before setGraphErrorFlag may blank
            // maxValue.
            map["isFullUsage"] = (XUtils.isFullUsage(zanDataCapcty))

            // 上限値の最大値を設定
            val maxValue = resolveMaxValue(map)
            map["maxValue"] = maxValue
            // Both keys get the normalized value, so an empty maxValue becomes "0" for the graph.
            map["graphMaxValue"] = maxValue

            // This may blank maxValue again. Example: zanDataCapcty "abc" with maxValue "" ends
            // with maxValue "" but graphMaxValue "0".
            return setGraphErrorFlag(map)
        }

        /**
         * グラフエラーフラグ設定
         */
        private fun setGraphErrorFlag(map: HashMap<String, Any?>): HashMap<String, Any?> {
            val zanDataCapcty = (map["zanDataCapcty"] ?: "") as? String ?: ""

            // Sets the flag from the three remaining-data fields, independent of zanDataCapcty.
            map["isGraphError"] = isGraphDataMissing(map)

            // 残容量が数値でない場合、上限値を空文字にする
            if (zanDataCapcty.toDoubleOrNull() == null) {
                // Only maxValue is cleared; graphMaxValue keeps whatever the caller set.
                map["maxValue"] = ""
            }

            return map
        }

        /**
         * 料金プラン情報が無効な場合のグラフ再設定
         */
        private fun resetGraphForInvalidTariff(map: HashMap<String, Any?>): HashMap<String, Any?> {
            // The return value is ignored because the same map is changed in place.
            setGraphErrorFlag(map)

            // ステッププラン名称が取得できない、または料金プラン情報が無効な場合
            val trfName = getStepTariffName(map)
            // When no step name resolves, or any tariff entry is invalid, the current value, its
            // maximum and the step number are all blanked so that no partial amounts are shown.
            if (trfName.isEmpty() || isTariffInvalid(map)) {
                map["value"] = "" //現在値
                map["maxValue"] = "" //上限値の最大値
                map["stepChrPlanStepNum"] = "" //現在の契約のステップ値
            }

            return map
        }

        /**
         * 当月データ量設定
         */
        private fun setValueFromDataUse(map: HashMap<String, Any?>): HashMap<String, Any?> {
            // Used for LTE and PACKET entries before routing, so later builders copy this value
            // into graphValue.
            map["value"] = (map["dataUseVlm"] ?: "") as? String ?: "" //現在値

            return map
        }

        /**
         * ステッププラン名称取得
         */
        private fun getStepTariffName(map: HashMap<String, Any?>): String {
            // This uses a star-projected cast and a per-element safe cast, so a non-String element
            // yields "" instead of throwing.
            val tariffInf = (map["tariffInf"] ?: null) as? ArrayList<*>
            val planStepNum = (map["stepChrPlanStepNum"] ?: "") as? String ?: ""

            if (tariffInf != null) {
                val index = planStepNum.toIntOrNull()

                if (index != null) {
                    // The step number is 1-based. With tariffInf ["A","B","C"], "2" gives "B",
                    // while "0", "4" or a non-number gives "".
                    if (tariffInf.size > 0 && index >= 1 && index <= tariffInf.size) {
                        // tariffInf[stepNum-1]の値を名称とする
                        return tariffInf[index - 1] as? String ?: ""
                    }
                }
            }
            return ""
        }

        /**
         * ピタットタイプのグラフデータ設定
         */
        private fun buildPitattoMap(map: HashMap<String, Any?>): HashMap<String, Any?> {
            // 元のタイプがHYBRIDかを保持する
            val shouldHide = map["type"] == AppConstants.TrafficType.HYBRID.value
            // The type is read before this overwrite, so a hybrid entry that resolved to PITATTO
            // still remembers its origin.
            map["type"] = AppConstants.TrafficType.PITATTO.value

            val zanDataCapcty = (map["zanDataCapcty"] ?: "") as? String ?: ""

            val maxStepSu = (map["maxStepSu"] ?: "") as? String ?: ""
            val stepNum = (map["stepChrPlanStepNum"] ?: "") as? String ?: ""

            // グラフ用のキーに値をコピーする
            map["graphMaxValue"] = (map["maxValue"] ?: "") as? String ?: ""

            // isFullUsage below needs a full-usage capacity, a non-empty maxStepSu equal to the
            // current step, and a non-hybrid origin. For example, maxStepSu "3" with step "3" on a
            // pitatto plan qualifies.
            map["graphValue"] = (map["value"] ?: "") as? String ?: ""

            // 元のタイプがHYBRIDの場合はfalse
            map["isFullUsage"] =
                XUtils.isFullUsage(zanDataCapcty) && maxStepSu.isNotEmpty() && maxStepSu == stepNum && !shouldHide

            // ステッププラン名称を設定
            val trfName = getStepTariffName(map)
            // For pitatto plans the maximum is a step-plan label, not a number, and graphMaxValue
            // shows the same label.
            map["maxValue"] = trfName
            map["graphMaxValue"] = trfName

            // Runs last, so it can blank value, maxValue and step when the label or tariff list is
            // unusable.
            return resetGraphForInvalidTariff(map)
        }

        /**
         * 合計金額の表示設定
         */
        private fun fillValueFromSum(map: HashMap<String, Any?>): HashMap<String, Any?> {
            val sumMsg = (map["hsmHspamMfeeSumup"] ?: "") as? String ?: ""

            // An empty or non-String sum clears value outright, with no fallback to the data
            // usage.
            if (sumMsg.isEmpty()) {
                // 合計金額が空文字の場合は空文字を設定
                map["value"] = ""
                return map
            }

            val ntwClf = (map["ntwClf"] ?: "") as? String ?: ""

            // ネットワーク種別がSAの場合、もしくは合計金額が0より大きい場合
            if (ntwClf == AppConstants.NetworkType.SA.value || (sumMsg.toDoubleOrNull() ?: 0.0) > 0) {
                // On SA networks the sum is shown even when it is "0" or not numeric.
                map["value"] = sumMsg
                return map
            }

            // Example: on LTE a sum of "0", or a non-numeric "abc" read as 0.0, falls back to
            // dataUseVlm, while "1200" is shown.
            map["value"] = (map["dataUseVlm"] ?: "") as? String ?: ""

            return map
        }

        /**
         * 通信量データ作成
         */
        fun convertTrafficList(
            trafficDataList: ArrayList<HashMap<String, Any?>>,
            hideAmount: Boolean,
            showError: Boolean
        ): ArrayList<HashMap<String, Any?>> {
            // Fetched once and passed to every entry's addRecentUsage call.
            val allConId = TrafficDataBuilder.getDailyUsageList()

            // Each element is replaced in this same list, so the caller's list is changed and also
            // returned.
            for (i in trafficDataList.indices) {
                val map = trafficDataList[i]

                // A null or non-String type matches no branch, so the entry passes through with
                // hybridState NONE.
                var originType = map["type"] as? String
                var hybridState = AppConstants.HybridState.NONE

                // Only HYBRID and LTE/PACKET entries are prepared here; the other types are
                // handled in the routing below.
                when (originType) {
                    AppConstants.TrafficType.HYBRID.value -> {
                        // HYBRIDの場合、状態を判定する
                        hybridState = resolveHybridState(map)
                    }

                    // This sets value from dataUseVlm for LTE and PACKET only. Hybrid entries keep
                    // their own value unless a builder rewrites it.
                    AppConstants.TrafficType.LTE.value,
                    AppConstants.TrafficType.PACKET.value -> {
                        // LTEまたはPACKETの場合、dataUseVlmをvalueに設定する
                        setValueFromDataUse(map)
                    }
                }

                // タイプとHybrid状態に応じて処理を分岐
                var result = when {
                    // The pitatto check comes first, so a hybrid entry resolved to PITATTO goes
                    // through buildPitattoMap.
                    originType == AppConstants.TrafficType.PITATTO.value || hybridState == AppConstants.HybridState.PITATTO -> {
                        buildPitattoMap(map)
                    }
                    // DCOP entries get the numeric maximum and graph keys from buildDcopGraph.
                    originType == AppConstants.TrafficType.DCOP.value -> {
                        buildDcopGraph(map)
                    }
                    else -> map
                }

                // Transition hybrids keep the map as read, with only hybridPlanType and later
                // steps added.
                if (hybridState == AppConstants.HybridState.HYBRID_TRANSITION) {
                    result = map
                }

                // 無制限または上限到達の場合
                if (originType == AppConstants.TrafficType.UNLIMITED.value || hybridState == AppConstants.HybridState.MAX) {
                    // This runs after the routing, so an unlimited or MAX entry ends with the
                    // UNLIMITED type and ulCmDomeGbs as its value.
                    result = setUnlimitedDisplay(map)
                }

                // 5G Widgetの合計金額表示
                if (isFiveGWidget(map)) {
                    // Every builder returns the map it was given, so result and map are the same
                    // object and this changes the entry in the list.
                    result = fillValueFromSum(result)
                }
                // The label is written for every entry, so non-hybrid entries carry the NONE
                // value.
                result["hybridPlanType"] = hybridState.value

                // A missing or non-String auconid gives "", which is still passed on.
                val conId = trafficDataList[i]["auconid"] as? String ?: ""
                // Merges the recent-usage data for this contract from the list fetched before the
                // loop.
                val resultData = TrafficDataBuilder.addRecentUsage(result, conId, allConId)
                // Display flags run last, so hideAmount removes the amount keys even after the
                // builders have filled them.
                trafficDataList[i] = applyDisplayFlags(resultData, hideAmount, showError)
            }

            return trafficDataList
        }

        /**
         * レスポンスのresultを項目ごとのMapに変換し、更新時刻を付与する
         */
        fun parseResultMap(content: String): Map<String, Any?> {
            val jsonResult = JsonUtil.parse(content)
            // A parse failure yields an empty map, without timestamps.
            if (jsonResult.result == JsonResult.PARSE_ERROR) {
                return HashMap()
            }

            // This is a hard cast: parsed data that is not a map throws instead of returning
            // empty.
            val jsonObject = jsonResult.data as Map<String, Any?>

            // result がなければ空の map
            val resultObj = jsonObject["result"] as? Map<String, Any?> ?: return HashMap()

            val stackResult = mutableMapOf<String, Any>()

            // Each top-level key of result becomes one entry with the same key in the output.
            resultObj.forEach { (key, item) ->
                val dataEntry = mutableMapOf<String, Any?>()

                // An item that is not a HashMap becomes an entry holding only the two timestamps.
                val converted = (item as? HashMap<String, Any?>) ?: HashMap()

                // データ内容
                dataEntry.putAll(converted)

                // 更新時刻
                dataEntry["updateTime"] = DateUtils.formatMinute()
                // 秒付き更新時刻
                dataEntry["updateTimeWithSeconds"] = DateUtils.formatNow()

                // Each entry gets its own timestamps, taken when it is processed.
                stackResult[key] = dataEntry
            }

            return stackResult
        }

        /**
         * レスポンスから type を抽出する
         */
        fun parseTypeInfo(content: String): HashMap<String, Any?> {
            // The timestamps added by the parser are discarded; fresh ones are set below.
            val parsed = parseJsonWithTimestamp(content)
            val typeInf = HashMap<String, Any?>()
            // Defaults to "" so that the key is always present, even on a parse error.
            typeInf["type"] = ""

            // A non-String type, such as a number, is ignored and leaves "".
            val type = parsed["type"] as? String
            if (type != null) {
                typeInf["type"] = type
            }

            typeInf["updateTime"] = DateUtils.formatMinute()
            typeInf["updateTimeWithSeconds"] = DateUtils.formatNow()
            return typeInf
        }

        /**
         * 災害用伝言板情報をオブジェクト化
         */
        fun buildDisasterMessage(inputData: Map<String, Any?>): HashMap<String, Any?> {
            val mapData = HashMap<String, Any?>()

            // Missing or non-String inputs read as "".
            val content = (inputData["content"] ?: "") as? String ?: ""
            val comparisonString =
                (inputData["comparisonString"]
                    ?: "") as? String ?: ""

            val emergencyInfo = content.trim()
            val resultArray = if (!TextHelper.isNullOrEmpty(emergencyInfo)) {
                // The pattern wraps comparisonString in ".*" and is searched in the trimmed
                // content. Blank content skips the search and leaves null.
                TextHelper.findGroups(".*" + comparisonString + ".*", emergencyInfo)
            } else {
                null
            }

            // The board flag is "true" only when the search returns at least one group; it is a
            // string, not a Boolean.
            val flag = resultArray != null && resultArray.size > 0
            mapData["disasterMessageBoard"] = if (flag) "true" else "false"
            mapData["updateTime"] = DateUtils.formatMinute()
            mapData["updateTimeWithSeconds"] = DateUtils.formatNow()

            return mapData
        }

        /**
         * 災害用音声お届けサービス情報をオブジェクト化
         */
        fun buildDisasterVoice(inputData: Map<String, Any?>): Map<String, Any?> {
            val mapData = HashMap<String, Any?>()

            val content = (inputData["content"] ?: "") as? String ?: ""

            val info = content.trim()
            // Only an exact "1" after trimming counts. For example, " 1 " gives "true", while "01"
            // or "true" gives "false".
            val flag = info == "1"
            mapData["disasterVoiceMessage"] = if (flag) "true" else "false"
            mapData["updateTime"] = DateUtils.formatMinute()
            mapData["updateTimeWithSeconds"] = DateUtils.formatNow()

            return mapData
        }

        /**
         * 緊急通知情報・未納フラグ情報をオブジェクト化
         */
        fun buildEmergencyInfo(inputData: Map<String, Any?>): HashMap<String, Any?> {
            val content = (inputData["content"] ?: "") as? String ?: ""

            val mapData = HashMap<String, Any?>()
            // On a parse failure this holds only timestamps, so both sections below stay empty.
            val parsed = parseJsonWithTimestamp(content)

            // 緊急通知情報を「emergencyInfo」に設定
            mapData["emergencyInfo"] = HashMap<String, Any?>()
            // A missing or non-HashMap emergencyInfo keeps the empty map set just above.
            val emergencyInfo = parsed["emergencyInfo"] as? HashMap<String, Any?>
            if (emergencyInfo != null) {
                mapData["emergencyInfo"] = emergencyInfo
            }

            // フラグを文字列に変換し「fvGeneral」に設定
            val fvGeneral = HashMap<String, Any?>()
            // Put into mapData before filling; being the same instance, the entries added below
            // show up there.
            mapData["fvGeneral"] = fvGeneral

            val dataObj = parsed["fvGeneral"] as? HashMap<String, Any?>
            if (dataObj != null) {
                // Values are stringified, so true becomes "true" and 1 becomes "1". Absent or null
                // flags are left out, not set to "".
                dataObj["unpaidActiveFlg"]?.let { fvGeneral["unpaidActiveFlg"] = it.toString() }
                dataObj["notificationActiveFlg"]?.let {
                    fvGeneral["notificationActiveFlg"] =
                        it.toString()
                }
            }

            mapData["updateTime"] = DateUtils.formatMinute()
            mapData["updateTimeWithSeconds"] = DateUtils.formatNow()

            return mapData
        }

        /**
         * JSON文字列をMapに変換し、更新時刻を付与する
         * パース失敗時は更新時刻のみのMapを返す
         */
        fun parseJsonWithTimestamp(content: String): Map<String, Any?> {
            val jsonResult = JsonUtil.parse(content)
            // On a failure the caller still gets a map with fresh timestamps and no data keys.
            if (jsonResult.result == JsonResult.PARSE_ERROR) {
                val stackResult = mutableMapOf<String, Any?>()
                stackResult["updateTime"] = DateUtils.formatMinute()
                stackResult["updateTimeWithSeconds"] = DateUtils.formatNow()
                return stackResult
            }

            val stackResult = mutableMapOf<String, Any?>()
            // The timestamps are put after the data, so they replace any keys of the same name in
            // the JSON.
            stackResult.putAll(jsonResult.data as HashMap<String, Any?>)
            stackResult["updateTime"] = DateUtils.formatMinute()
            stackResult["updateTimeWithSeconds"] = DateUtils.formatNow()
            return stackResult
        }

        /**
         * 重要なお知らせ情報をオブジェクト化
         */
        fun buildImportantNews(inputData: Map<String, Any?>): Map<String, Any?> {
            val mapData = HashMap<String, Any?>()

            // Here content is an already parsed map, not JSON text, unlike the other builders.
            val content =
                (inputData["content"] ?: HashMap<String, Any?>()) as? HashMap<String, Any?>
                    ?: HashMap()

            val comparisonInfoString =
                (inputData["comparisonImportantNewsCategory"]
                    ?: "") as? String ?: ""

            // 空リストで初期化
            mapData["importantList"] = ArrayList<Any>()
            // Matching entries are collected here and replace the empty list set above only when
            // items exist.
            val importantInfoList = ArrayList<Map<String, Any?>>()

            // When items is missing or not a list, the result has only the empty importantList,
            // with no display flag and no timestamps.
            val entries = content["items"] as? ArrayList<HashMap<String, Any?>>
            if (entries != null) {
                for (entry in entries) {
                    // カテゴリが一致しない項目は除外
                    if (!hasMatchingCategory(entry, comparisonInfoString)) {
                        // Entries whose categories do not match the comparison string, or any
                        // entry when that string is empty, are skipped.
                        continue
                    }
                    val dataObj = HashMap<String, Any?>()

                    val link = ((entry["link"] ?: "") as? String ?: "").trim()
                    dataObj["link"] = link

                    val title = ((entry["title"] ?: "") as? String ?: "").trim()
                    dataObj["title"] = title

                    // closeKeyを生成
                    val closeKey = "importantInfo_" + "${link}_${title}"
                    // Example: link "a" and title "b" give closeKey "importantInfo_a_b" and
                    // closeKeyCondition "closeKey_importantInfo_a_b", so two items with the same
                    // link and title share one key.
                    dataObj["closeKey"] = closeKey
                    dataObj["closeKeyCondition"] =
                        "closeKey" + "_" + closeKey

                    dataObj["pubDate"] =
                        ((entry["pubDate"] ?: "") as? String
                            ?: "").trim()

                    dataObj["type"] =
                        ((entry["type"] ?: "") as? String
                            ?: "").trim()

                    dataObj["description"] =
                        ((entry["description"] ?: "") as? String
                            ?: "").trim()

                    // Every kept field is trimmed, and missing fields become "".
                    importantInfoList.add(dataObj)
                }

                // 条件を満たす項目が存在する場合、"true"を設定する
                mapData["importantInfoDispFlg"] =
                    if (importantInfoList.size > 0) "true" else "false"

                // The flag above reads "true" when at least one entry matched.
                mapData["importantList"] = importantInfoList
                mapData["updateTime"] = DateUtils.formatMinute()
                mapData["updateTimeWithSeconds"] = DateUtils.formatNow()
            }

            return mapData
        }

        /**
         * 文字列をそのままMapでラップする
         *
         * @param content     "plain" に設定する文字列
         * @param contentType "contentType" に設定する文字列
         */
        fun buildPlainContent(content: String, contentType: String = ""): Map<String, Any?> {
            val mapData = HashMap<String, Any?>()
            // contentType defaults to "" when the caller leaves it out.
            mapData["plain"] = content
            mapData["updateTime"] = DateUtils.formatMinute()
            mapData["updateTimeWithSeconds"] = DateUtils.formatNow()
            mapData["contentType"] = contentType
            return mapData
        }

        /**
         * お知らせ情報をオブジェクト化
         */
        fun buildNewsFeedMap(
            content: List<NewsFeedEntry>,
        ): HashMap<String, Any> {
            val mapData = HashMap<String, Any>()
            val result = mutableListOf<Map<String, Any>>()
            content.forEach {
                val data = HashMap<String, Any>()
                data["id"] = it.id
                // Stored as the enum's ordinal, so the order of the enum constants decides the
                // number.
                data["campaignType"] = it.campaignType.ordinal
                data["deviceID"] = it.deviceID

                data["title"] = it.title
                data["summary"] = it.summary

                // The body and both URLs pass through nullIfLiteralNull and fall back to "".
                data["body"] = TextHelper.nullIfLiteralNull(it.body) ?: ""
                data["linkUrl"] = TextHelper.nullIfLiteralNull(it.linkUrlString?.toString()) ?: ""
                data["imageUrl"] = TextHelper.nullIfLiteralNull(it.imageUrlString?.toString()) ?: ""

                // The delivery time is formatted with the "yyyyMMddHHmmss" pattern, for example a
                // 14-digit value such as 20240105093000.
                data["deliveredAt"] = DateUtils.format2("yyyyMMddHHmmss", it.deliveredAt)
                data["shown"] = it.shown
                data["read"] = it.read

                result.add(data)
            }

            mapData["result"] = result
            mapData["updateTime"] = DateUtils.formatMinute()
            mapData["updateTimeWithSeconds"] = DateUtils.formatNow()
            return mapData
        }

        /**
         * セルフケアリストをオブジェクト化
         */
        fun buildSelfCareList(inputData: Map<String, Any?>): HashMap<String, Any?> {
            val content = (inputData["content"] ?: "") as? String ?: ""

            // mutableMapOf returns a LinkedHashMap, which is a HashMap on the JVM, so this cast
            // holds. The parser's timestamps are not copied into the result.
            val parsed = parseJsonWithTimestamp(content) as HashMap<String, Any?>
            val mapData = HashMap<String, Any?>()

            // selfCareListを空配列で初期化
            val selfCareListData = ArrayList<HashMap<String, Any?>>()
            // The key is present even when parsing fails or datas is missing.
            mapData["selfCareList"] = selfCareListData

            val selfCareData = ArrayList<Map<String, Any?>>()

            // A missing or non-list datas leaves the empty list and no noResult key.
            val datas = parsed["datas"] as? ArrayList<HashMap<String, Any?>>
            if (datas != null) {
                for (i in datas.indices) {
                    val data = HashMap<String, Any?>()

                    // URL・ID・名称のいずれかが空の項目は除外
                    val url = (datas[i]["url"] ?: "") as? String ?: ""
                    val id = (datas[i]["id"] ?: "") as? String ?: ""
                    val name = (datas[i]["name"] ?: "") as? String ?: ""
                    // An item lacking any of url, id or name is dropped.
                    if (TextHelper.isNullOrEmpty(url) ||
                        TextHelper.isNullOrEmpty(id) ||
                        TextHelper.isNullOrEmpty(name)
                    ) {
                        continue
                    }
                    // URLの最後に?id=(ID)を追加
                    data["url"] = url + "?id=" + id

                    // By now url has the id appended. For example, url "x" with id "7" gives
                    // "x?id=7".
                    data["id"] = id

                    data["name"] = name
                    selfCareData.add(data)
                }
                mapData["selfCareList"] = selfCareData

                // noResult is set only to "false"; when nothing survives, the key is absent.
                if (selfCareData.size > 0) {
                    mapData["noResult"] = "false"
                }
            }
            return mapData
        }

        /**
         * デフォルトデータ作成
         */
        fun getDefaultData(isLogout: Boolean): HashMap<String, Any?> {
            // Delegates entirely, passing through the logout flag.
            return TrafficDataBuilder.buildTrafficDataMap(isLogout)
        }

    }
}
