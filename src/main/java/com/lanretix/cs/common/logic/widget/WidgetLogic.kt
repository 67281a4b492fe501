/*
 * Draws and maintains the app's home-screen widgets. Per-widget settings live as a JSON list under
 * "WidgetSettingsEntity" and are loaded, changed in place and written back through
 * saveWidgetSettingsEntity, which updates both DataMapper and IFDataProvider. A redraw runs in a
 * fixed order: checkActiveWidget registers unknown IDs and allows a single active widget, the
 * IF0423 request may be fired, createWidgetParts builds a flat map for the selected line, and
 * updateWidget fills the error, unlimited, hybrid or graph area plus footer dots and click
 * intents. Swap taps go through updateNextWidgetData, which only rotates the stored line; a later
 * redraw shows it.
 */
package com.lanretix.cs.common.logic.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import app.auth2.AppVersionUtils
import app.web.TextUtils2
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.GeneralApiDataKeyUtil
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.datamapper.DataMapper
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.logic.FaceDataParseLogic
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.transition
import com.lanretix.auuqcommon.util.ContextUtil
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.JSONUtil
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.cs.app001.R
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.flux.action.IFAction
import com.lanretix.cs.common.flux.action.configureForDataUseVolume
import com.lanretix.cs.common.logic.logics.MyauFaceDataParseLogic
import com.lanretix.cs.common.logic.logics.PPMLogic
import com.lanretix.cs.common.logic.parser.IFParser
import com.lanretix.cs.common.logic.service.AutoUpdateJobs
import com.lanretix.cs.common.logic.service.PeriodicJobScheduler
import com.lanretix.cs.common.util.NotificationUtil
import com.lanretix.cs.main.AutoUpdateController
import com.lanretix.cs.main.TerminalActivity
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale

/**
 * Every member sits in the companion object, so callers use WidgetLogic.xxx directly, and no state
 * is shared between calls except the stored settings and the constant arrays at the end.
 */
class WidgetLogic {
    companion object {
        /**
         * Rotates one widget's stored line to the next entry of the parsed line list and saves it
         * without redrawing. The write reaches storage only when the widget already has a settings
         * entry, because getWidgetSettings otherwise returns a new map that is not in the saved
         * list.
         */
        fun updateNextWidgetData(appWidgetId: Int, currentTelNumber: String?) {
            val nextPhoneNumber = searchNextTelNumber(currentTelNumber)
            log("updateNextWidgetData currentTelNumber:$currentTelNumber nextPhoneNumber:$nextPhoneNumber")
            // searchNextTelNumber hands back its own input when it cannot choose a line (null
            // input, or a number not in the list), so equality means there is nothing to store.
            if (nextPhoneNumber == currentTelNumber) {
                return
            }
            // The key is saved without hyphens, the same form createWidgetParts compares against
            // after stripping hyphens from each line's telNo.
            val conInfKey = StringUtil.removeHyphen(nextPhoneNumber ?: "")
            val settingInfLst = getWidgetSettingsList()
            val settingInfMap = getWidgetSettings(appWidgetId.toString(), settingInfLst)

            // An empty key, from a next entry without a String telNo, removes the selection;
            // createWidgetParts then falls back to the first line in its list.
            if (conInfKey.isEmpty()) {
                settingInfMap.remove("conInfKey")
            } else {
                settingInfMap["conInfKey"] = StringUtil.removeHyphen(nextPhoneNumber ?: "")
            }
            // The whole list is saved because settingInfMap is one of its elements, so the change
            // above is already inside it.
            saveWidgetSettingsEntity(settingInfLst)
        }

        /**
         * 次の電話番号を検索する
         *
         * @param telNumber 現在の電話番号
         * @return 次の電話番号 見つからない場合は指定された電話番号
         */
        private fun searchNextTelNumber(telNumber: String?): String? {
            // 電話番号が指定されない場合はそのまま返却
            telNumber ?: return telNumber
            // 電話番号のハイフンを除外する
            val removeHyphenTelNumber = StringUtil.removeHyphen(telNumber)

            // フェイスデータを読み込む
            FaceDataParseLogic.loadFaceData()
            // 回線情報を取得
            val traffic = IFParser.parseTelData(true)
            // The unchecked cast yields an empty list when trafficDataList is missing or of
            // another type, which leads to currentIndex -1 and the input number being returned.
            val phoneList = (traffic?.get("trafficDataList") as? ArrayList<HashMap<String, Any?>>)
                ?: arrayListOf()

            // ウィジェット対象の電話番号と同一を探す
            val currentIndex =  phoneList.indexOfFirst {
                // Hyphens are stripped on both sides, so "090-1111-2222" stored with hyphens still
                // matches "09011112222".
                val listTelNumber = (it["telNo"] as? String).orEmpty()
                removeHyphenTelNumber == StringUtil.removeHyphen(listTelNumber)
            }
            // A number that is not in the list is returned as given, and the caller treats that as
            // no change.
            if (currentIndex < 0) {
                return telNumber
            }
            // 次の電話番号を取得する
            // 最後の場合は最初の電話番号にループする
            val nextIndex = if (currentIndex + 1 < phoneList.size) currentIndex + 1 else 0
            // Returns the list's own telNo text, which may contain hyphens, or null when that
            // field is not a String.
            return phoneList[nextIndex]["telNo"] as? String
        }

        /**
         * 指定されたウィジェットIDのウィジェットが配置可能かをチェックする
         * 配置不可の場合はエラーメッセージのリソースIDを、配置可能の場合はnullを返却する
         * @param context
         * @param appWidgetManager
         * @param appWidgetId
         * @return Int?
         */
        private fun checkActiveWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ): Int? {
            // 有効なウィジェットは1個とし、既に有効なウィジェットがある場合は新規ウィジェットIDの配置を許可しない
            val newWidgetId = appWidgetId.toString()
            // 設定情報を取得する
            val settingInfoLst = cleanupWidgetSettings(getWidgetSettingsList())
            // Existing widgets get the live element of settingInfoLst; an unregistered ID gets a
            // new empty map, and that emptiness is the test for a first-time placement below.
            val settingMap = getWidgetSettings(newWidgetId, settingInfoLst)
            // 配置済みのIDを取得する
            val activeWidgetId = getActiveWidgetId(appWidgetManager, settingInfoLst)

            // 新規追加ウィジェットの場合に位置格納
            if (settingMap.isEmpty()) {
                // activeWidgetId is computed before the new entry is appended, so only widgets
                // that were already active can make the new one a duplicate.
                val isDuplicate = (activeWidgetId != null)
                log("checkActiveWidget 新規作成 isDuplicate:$isDuplicate activeWidgetId:$activeWidgetId")
                // The entry is appended even for a duplicate. Because getActiveWidgetId returns
                // the first qualifying entry in list order, the earlier widget keeps the active
                // role.
                settingInfoLst.add(
                    hashMapOf(
                        "widgetId" to newWidgetId,
                        "isNewUI" to "true",
                        "isInvalidWidgetSize" to "false"
                    )
                )
                // Saving before the duplicate return means the next update finds this entry and
                // takes the existing-widget path below instead of this branch.
                saveWidgetSettingsEntity(settingInfoLst)
                if (isDuplicate) {
                    return R.string.widget_msg_is_duplicate
                }

                // ウィジェット追加アクセストータル出力
                AccessTotalUtil.trackPage(
                    "ウィジェット",
                    "ウィジェット更新(${getWidgetSize(appWidgetManager, appWidgetId)})",
                    type = AppConst.AccessTotalType.CLICK
                )

                // ウィジェットを追加したら自動更新のスケジュールを設定する
                PeriodicJobScheduler.schedulePeriodicJob(context, AutoUpdateJobs.Dispatcher.JobType.AUTO_UPDATE, false)
                // Only a first-time placement that is not a duplicate logs the access and
                // schedules the auto-update job; later updates of the same ID skip both.
                return null
            }

            // Any entry without isNewUI "true" counts as old UI, and only those entries are
            // subject to the layout-size check.
            val isNewUi = (settingMap["isNewUI"] == "true")
            if (!isNewUi) {
                // 旧UIのウィジェットで無効サイズ判定が未設定の場合はtrue/falseをセットさせる
                val isInvalidWidgetSize = settingMap["isInvalidWidgetSize"] as? String
                    ?: run {
                        // 無効ウィジェット設定の更新
                        val isInvalidWidgetSize = isInvalidWidgetSize(appWidgetManager, appWidgetId)
                        // The size flag is filled in once and stored. For example, an old entry
                        // whose widget has the 5x1 initial layout gets "true" and from then on
                        // always returns widget_msg_is_invalid_size.
                        val ret = if (isInvalidWidgetSize) "true" else "false"
                        settingMap["isInvalidWidgetSize"] = ret
                        saveWidgetSettingsEntity(settingInfoLst)
                        ret
                    }

                // A stored "true" is never recomputed here, so the invalid-size message sticks to
                // that widget ID.
                if (isInvalidWidgetSize == "true") {
                    log("checkActiveWidget 旧 My au（大）ウィジェットからのアップデート")
                    return R.string.widget_msg_is_invalid_size
                }
            }

            // ウィジェットが重複しているか
            val isDuplicate = activeWidgetId != newWidgetId
            // A null activeWidgetId also counts as a duplicate here, because null never equals the
            // ID string; this happens when every entry is marked invalid size.
            if (isDuplicate) {
                val isNewUi = (settingMap["isNewUI"] == "true")
                log("checkActiveWidget 無効なウィジェット更新 isNewUi:$isNewUi activeWidgetId:$activeWidgetId")
            } else {
                log("checkActiveWidget 有効なウィジェット更新")
            }
            // New-UI widgets and old-UI widgets get different duplicate messages; a widget that
            // matches activeWidgetId returns null and is drawn normally.
            return if(isDuplicate) {
                if (isNewUi) {
                    R.string.widget_msg_is_duplicate
                } else {
                    R.string.widget_msg_is_duplicate_update
                }
            } else {
                null
            }
        }

        /**
         * 配置済みのウィジェットIDを返却する
         * 無効なウィジェットは除外される
         *
         * @param appWidgetManager AppWidgetManager
         * @param settingInfoLst Map
         * @return 配置済みのウィジェットID 存在しない場合はnull
         */
        private fun getActiveWidgetId(appWidgetManager: AppWidgetManager, settingInfoLst: ArrayList<HashMap<String, Any?>>): String? {
            // Scans in list order and returns at the first qualifying entry, so the earliest
            // registered valid widget is treated as the active one.
            for (settingInf in settingInfoLst) {
                // Flags are stored as the strings "true" and "false"; an entry with the key
                // missing falls through to a live layout check further down.
                val invalidWidgetSize = settingInf["isInvalidWidgetSize"]
                if (invalidWidgetSize == "true") {
                    continue
                }
                val activeWidgetId = settingInf["widgetId"] as? String
                // An explicit "false" wins at once without asking AppWidgetManager.
                if (invalidWidgetSize == "false") {
                    return activeWidgetId
                }

                // An entry without a String widgetId ends the search with null even if later
                // entries would qualify.
                activeWidgetId ?: return null
                // 未更新時、レイアウトが無効へ変更
                val asInt = activeWidgetId.toIntOrNull() ?: return activeWidgetId
                // With the flag unset, the widget's current initial layout decides: 5x1 is
                // skipped, any other layout, including an unknown one, makes it active.
                if (!isInvalidWidgetSize(appWidgetManager, asInt)) {
                    return activeWidgetId
                }
            }
            return null
        }

        /**
         * 無効な設定情報をクリーンアップ
         * @param settingInfoLst Map
         * @return 配置済みウィジェットIDと比較して無効アプリウィジェットIDを削除したMap
         */
        private fun cleanupWidgetSettings(settingInfoLst: ArrayList<HashMap<String, Any?>>): ArrayList<HashMap<String, Any?>> {
            // クリーンアップ後の設定情報を保持
            val cleanupSettingMap = ArrayList<HashMap<String, Any?>>()
            // IDs currently placed across all five providers; entries whose IDs are not among them
            // are dropped.
            val activeWidgetIds = getAllAppWidgetIds()
            for (settingInf in settingInfoLst) {
                // Entries with a missing or non-numeric widgetId are dropped as well.
                val settingWidgetId = (settingInf["widgetId"] as? String)?.toIntOrNull() ?: continue
                if (!activeWidgetIds.contains(settingWidgetId)) {
                    continue
                }
                cleanupSettingMap.add(settingInf)
            }
            // サイズが変わる場合のみ更新
            if (settingInfoLst.size == cleanupSettingMap.size) {
                // Returning the original list when nothing was dropped skips a save and keeps
                // caller references live, so maps taken from it with getWidgetSettings remain
                // elements of the list that is later saved.
                return settingInfoLst
            }

            // クリーンアップ後の設定情報を保存
            saveWidgetSettingsEntity(cleanupSettingMap)
            // After a removal the caller receives a new list holding the same map objects; the
            // list passed in is no longer the saved one.
            return cleanupSettingMap
        }

        /**
         * ウィジェットに表示するデータを作成する
         */
        private fun createWidgetParts(appWidgetId: Int, is0248Error: Boolean, is0423Error: Boolean): HashMap<String, Any?> {
            // Settings key that holds the selected line without hyphens; updateNextWidgetData
            // writes the same key.
            val phoneNumberKey = "conInfKey"
            val settingInfoLst = getWidgetSettingsList()
            val settingMap = getWidgetSettings(appWidgetId.toString(), settingInfoLst)
            // A missing key becomes "-", which matches no line, so the fallback below picks the
            // first line.
            var selectPhoneNumber = settingMap.get(phoneNumberKey) as? String ?: "-"
            var phoneNumberWithHyphen = TextUtils2.helpers.formatPhoneNumber(selectPhoneNumber)

            // 無効データの場合、エラーメッセージを取得する
            val isClearWidget = (settingMap["disableFlg"] == "true")
            // フェイスデータを読み込む
            FaceDataParseLogic.loadFaceData()
            IFDataProvider.getIfFromKey(ActionName.IF_API_OIFWBMAP_0002.rawValue)
            // Login, agreement and line-validity checks come before any line data is read. On
            // error the map holds only "message", so updateWidget takes its second branch and the
            // footer shows "-" with no page dots.
            val errorMessage = getNoValidDataErrorMessage(isClearWidget)
            if (errorMessage != null) {
                return hashMapOf(
                    "message" to ContextUtil.getString(errorMessage)
                )
            }

            // 回線情報を取得
            val traffic = IFParser.parseTelData(true)
            // The same unchecked-cast fallback as in searchNextTelNumber: a missing or mistyped
            // list becomes empty.
            val phoneList =
                ((traffic ?: hashMapOf<String, Any?>())["trafficDataList"] as? ArrayList<HashMap<String, Any>>)
                    ?: arrayListOf()

            // The error flags from the caller go to the parser, which sets per-line fields such as
            // dataUseErrorMsg and isGraphError used further down.
            val widgetList = IFParser.parseWidgetData(phoneList, is0248Error, is0423Error)

            val widgetMap = HashMap<String, Any?>()
            // 選択中の電話番号が見つからない場合は先頭の電話番号を選択する
            if (widgetList.isNotEmpty() && widgetList.firstOrNull { selectPhoneNumber == StringUtil.removeHyphen((it["telNo"] as? String).orEmpty()) } == null) {
                // Adopts and saves the first line's number without hyphens when the stored one is
                // absent or gone from the list; with an empty widgetList the stored value is kept
                // and no data fields are produced.
                selectPhoneNumber = StringUtil.removeHyphen((widgetList.first()["telNo"] as? String).orEmpty())
                phoneNumberWithHyphen = TextUtils2.helpers.formatPhoneNumber(selectPhoneNumber)
                settingMap[phoneNumberKey] = selectPhoneNumber
                saveWidgetSettingsEntity(settingInfoLst)
            }

            // Stays 0 when no entry matches, so the footer then marks the first dot.
            var index = 0
            // Only entries whose hyphen-free number equals selectPhoneNumber are processed. If
            // several match, the last one wins, since widgetMap is cleared for each match.
            for ((listIndex, map) in widgetList.withIndex()) {
                val telNumber = (map["telNo"] as? String).orEmpty()
                if (selectPhoneNumber != StringUtil.removeHyphen(telNumber)) {
                    continue
                }
                // The index is recorded before the auconid check, so a matching entry without
                // auconid still sets widgetIndex but adds no data or flags to widgetMap.
                index = listIndex
                val auConId = (map["auconid"] as? String).orEmpty()
                if (auConId.isEmpty()) {
                    continue
                }

                val stsCd = (map["stsCd"] as? String).orEmpty()
                val maxValue = (map["maxValue"] as? String).orEmpty()
                val graphMaxValue = (map["graphMaxValue"] as? String).orEmpty()
                val graphValue = (map["graphValue"] as? String).orEmpty()
                val weeklyChartData = (map["weeklyChartData"] as? ArrayList<HashMap<String, Any?>>).orEmpty()
                val recentDataUseDate = (map["recentDataUseDate"] as? String).orEmpty()
                val recentDataUseValue = (map["recentDataUseValue"] as? String).orEmpty()
                val cntmCovAmountZanDataVlm = (map["cntmCovAmountZanDataVlm"] as? String).orEmpty()
                val buyZanDataVlm = (map["buyZanDataVlm"] as? String).orEmpty()
                val buyDataVldPrd = (map["buyDataVldPrd"] as? String).orEmpty()
                val stepChrPlanStepNum = (map["stepChrPlanStepNum"] as? String).orEmpty()
                val zanDataCapcty = (map["value"] as? String).orEmpty()
                // Null for a missing or non-numeric value; the map entry below is written only for
                // numbers of zero or more.
                val zanDataCapacityValue = zanDataCapcty.toFloatOrNull()

                // True only when dtchrgopentum is exactly "01"; the value is passed on as
                // isNoDcopPlan.
                val isNotNeedKeitai = (map["dtchrgopentum"] == "01")
                val isPitFlg = (map["type"] == AppConst.MyauTrafficDataType.PITATTO.rawValue)
                val isTyouZenFlg = (map["type"] == AppConst.MyauTrafficDataType.UNLIMITED.rawValue)
                val hybridPlanType = map["hybridPlanType"] as? String ?: AppConst.HybridPlanType.NONE.rawValue
                val isHybrid = hybridPlanType != AppConst.HybridPlanType.NONE.rawValue
                // Missing or non-Boolean flags read as false. Since the checks below test the
                // negations, an entry lacking isNotPovoPlan gets the first error message of the
                // list.
                val isGraphError = (map["isGraphError"] as? Boolean ?: false)
                val isFullUsage = (map["isFullUsage"] as? Boolean ?: false)
                val dataUseErrorMsg = (map["dataUseErrorMsg"] as? String).orEmpty()
                val isNotPovoPlan = (map["isNotPovoPlan"] as? Boolean ?: false)
                val isNotNewUqPlan = (map["isNotNewUqPlan"] as? Boolean ?: false)
                val isNotEsimAvailable = (map["isNotEsimAvailable"] as? Boolean ?: false)
                val isTargetPlan = (map["isTargetPlan"] as? Boolean ?: false)
                val isShowablePlan = (map["isShowablePlan"] as? Boolean ?: false)
                val isValidPlanInfo = (map["isValidPlanInfo"] as? Boolean ?: false)
                // The first failing check decides the message. For example, with isTargetPlan and
                // isShowablePlan both false the result is msg_err_is_not_target, and the status
                // code is never consulted.
                val useableMessage = when {
                    !isNotPovoPlan -> R.string.msg_err_is_povo_plan
                    !isNotNewUqPlan -> R.string.msg_err_is_uq_plan
                    !isNotEsimAvailable -> R.string.msg_err_is_esim_available
                    !isTargetPlan -> R.string.msg_err_is_not_target
                    // The status-code message is used only for lines that passed the earlier
                    // checks but are not showable.
                    !isShowablePlan -> getStatusMessageResId(stsCd)
                    // 有効なプラン情報が取得出来ない場合、エラーにする
                    !isValidPlanInfo -> R.string.msg_err_is_invalid_plan_info
                    // 無効プランの場合
                    isInvalidPlan(map) -> R.string.msg_err_is_not_target
                    else -> null
                }
                // A lookup that yields an empty or blank string counts as no error, because the
                // branch below tests isBlank.
                val stsErrMsg = if (useableMessage != null) {
                    ContextUtil.getString(useableMessage).orEmpty()
                } else {
                    ""
                }

                // Clearing per match keeps fields of one line only; the footer keys are added
                // after the loop.
                widgetMap.clear()
                if (stsErrMsg.isBlank()) {
                    // A negative or non-numeric remaining value is left out, which updateWidget
                    // then shows as "--".
                    if (zanDataCapacityValue != null && zanDataCapacityValue >= 0) {
                        // The raw string is kept; formatting to two decimals happens in
                        // updateWidget.
                        widgetMap["zanDataCapcty"] = (map["value"] as? String).orEmpty() // 残データ容量
                    }
                    if (maxValue.isNotEmpty()) {
                        widgetMap["maxValue"] = maxValue // 最大データ容量
                    }
                    if (graphMaxValue.isNotEmpty()) {
                        widgetMap["graphMaxValue"] = graphMaxValue // グラフ表示用最大データ量
                    }
                    if (graphValue.isNotEmpty()) {
                        widgetMap["graphValue"] = graphValue // グラフ表示用データ量
                    }
                    if (cntmCovAmountZanDataVlm.isNotEmpty()) {
                        widgetMap["cntmCovAmountZanDataVlm"] = cntmCovAmountZanDataVlm // 繰越データ量
                    }
                    val zanDataCapacityInfUpdateTime = MyauFaceDataParseLogic.getZanDataCapacityInfUpdateTime()
                    // Purchased data is shown only when its validity time is at or after the face
                    // data's update time; a value that fails to parse hides it.
                    if (buyZanDataVlm.isNotEmpty() && isAvailableDate(buyDataVldPrd, zanDataCapacityInfUpdateTime)) {
                        widgetMap["buyZanDataVlm"] = buyZanDataVlm // 購入データ量
                    }
                    if (stepChrPlanStepNum.isNotEmpty()) {
                        widgetMap["stepNum"] = stepChrPlanStepNum // ステップ
                    }
                    if (weeklyChartData.isNotEmpty()) {
                        widgetMap["weeklyChartData"] = weeklyChartData // 週間グラフ表示用データ
                    }
                    if (recentDataUseDate.isNotEmpty()) {
                        widgetMap["recentDataUseDate"] = recentDataUseDate // 直近のデータ利用期日
                    }
                    if (recentDataUseValue.isNotEmpty()) {
                        widgetMap["recentDataUseValue"] = recentDataUseValue // 直近のデータ利用量
                    }
                    if (dataUseErrorMsg.isNotEmpty()) {
                        widgetMap["dataUseErrorMsg"] = dataUseErrorMsg // 直近のデータ利用エラーメッセージ
                    }
                } else {
                    // On a status error only the message and the flags below are stored, so no
                    // data value reaches the widget.
                    widgetMap["stsErrMsg"] = stsErrMsg // ステータスエラー
                }

                // These flags are written for the matched line whether or not it has an error.
                widgetMap["isPitatto"] = isPitFlg // ピタットプランかどうか
                widgetMap["isNoDcopPlan"] = isNotNeedKeitai // DCOP未加入かどうか
                widgetMap["isUnlimited"] = isTyouZenFlg // 使い放題プランかどうか
                widgetMap["isFullUsage"] = isFullUsage // 使いすぎかどうか
                widgetMap["isGraphError"] = isGraphError // グラフエラーかどうか
                widgetMap["isHybrid"] = isHybrid // Hybridプランかどうか
                widgetMap["hybridPlanType"] = hybridPlanType // Hybridプランタイプ
            }

            // Added even when nothing matched, so the footer always gets a number, position and
            // count from this path.
            widgetMap["telNo"] = phoneNumberWithHyphen // 電話番号 (XXX-XXXX-XXXX)
            widgetMap["widgetIndex"] = index // ウィジェットインデックス
            // The count of all lines, which sets the number of page dots and whether the swap
            // button appears.
            widgetMap["numOfWidgets"] = widgetList.size // ウィジェット個数
            return widgetMap
        }

        /**
         * Only DCOP lines can be invalid here. They are valid only when isFlatPlan is the Boolean
         * true, so a missing flag or the string "true" makes them invalid.
         */
        private fun isInvalidPlan(conInf: Map<String, Any?>): Boolean {
            val isDcopPlan = (conInf["type"] == AppConst.MyauTrafficDataType.DCOP.rawValue)
            if (!isDcopPlan) return false

            // フラットプランなら有効
            return !(conInf["isFlatPlan"] == true)
        }

        /**
         * Maps a line's status code to its message; null and unknown codes both get
         * msg_sts_cd_other.
         */
        @StringRes
        private fun getStatusMessageResId(stsCd: String?): Int {
            return when (stsCd) {
                AppConst.StsCd.A11.rawValue -> R.string.msg_sts_cd_a11
                AppConst.StsCd.A12.rawValue -> R.string.msg_sts_cd_a12
                AppConst.StsCd.A22.rawValue -> R.string.msg_sts_cd_a22
                AppConst.StsCd.A23.rawValue -> R.string.msg_sts_cd_a23
                AppConst.StsCd.A24.rawValue -> R.string.msg_sts_cd_a24
                AppConst.StsCd.A26.rawValue -> R.string.msg_sts_cd_a26
                AppConst.StsCd.A27.rawValue -> R.string.msg_sts_cd_a27
                AppConst.StsCd.A28.rawValue -> R.string.msg_sts_cd_a28
                AppConst.StsCd.A29.rawValue -> R.string.msg_sts_cd_a29
                else -> R.string.msg_sts_cd_other
            }
        }

        /**
         * ウィジェット共通で使用する無効データのエラーメッセージを取得する
         * 無効データでない場合はnullを返す
         */
        @StringRes
        private fun getNoValidDataErrorMessage(isClearWidget: Boolean): Int? {

            // 非ログイン中の場合、エラーメッセージ設定
            if (!MyauUtil.isAuIdActive()) {
                // Login is checked first, so a logged-out user sees a login message even when the
                // other conditions also fail; disableWidgets sets the flag that selects the
                // cleared-ID text.
                return if (isClearWidget) {
                    // ウィジェット無効化済みの場合はau ID解除のメッセージを設定する
                    R.string.dlg_msg_widget_setting_au_id_clear
                } else {
                    R.string.dlg_msg_widget_setting_please_login
                }
            }
            // 同意処理未完了の場合、エラーメッセージ設定
            if (!PPMLogic.isCompleteAgreementProcess()) {
                // 同意処理完了後にウィジェット更新させる
                CommonDataProvider.saveShouldUpdateWidgetAfterCompletePermission("true")
                // The update-after-permission flag is written on every redraw while agreement is
                // incomplete, not only the first time.
                return R.string.dlg_msg_widget_setting_please_ppm
            }
            // Reached only when logged in and agreement is complete.
            if (AppVersionUtils.utils.isOpenIdState()) {
                return R.string.dlg_msg_widget_setting_please_close_id
            }
            // 汎用APIを使用する場合はフェイスデータからエラーメッセージを取得
            if (GeneralApiDataKeyUtil().isUseGeneralApiFor2408()) {
                // A null message from the face data falls through to the final return, which means
                // no error.
                val errorMsg = MyauFaceDataParseLogic.getNoValidDataErrorMessage()
                if (errorMsg != null) {
                    return errorMsg
                }
            } else {
                // 回線情報に有効な回線があるか判定し、ない場合はエラーメッセージ設定
                val showError = ArrayList<Int>()
                // With no list data at all the method reports no error, while an empty list falls
                // through the loop to no_valid_tel_no.
                val conInfLst = DataMapper.getData("OIFWBWOI0248.useStaGetDemdResEntity.conInfLst") as? List<*> ?: return null
                // The first line that is a map, has conClf "01" and is not status A27 returns null
                // at once. Non-map entries count as invalid lines.
                for (conInf in conInfLst) {
                    val target = conInf as? HashMap<String, Any?>
                    if (target == null) {
                        showError.add(R.string.dlg_msg_widget_setting_no_valid_tel_no)
                        continue
                    }
                    val conClf = target["conClf"] as? String
                    if (conClf != "01") {
                        showError.add(R.string.dlg_msg_widget_setting_no_valid_tel_no)
                        continue
                    }
                    val stsCd = target["stsCd"] as? String ?: ""
                    if (stsCd == AppConst.StsCd.A27.rawValue) {
                        showError.add(R.string.widget_msg_contract_canceled)
                        continue
                    }
                    return null
                }
                // The contract-canceled message wins if any line had status A27. For example,
                // lines with conClf "02" and with status A27 give widget_msg_contract_canceled.
                return if (showError.contains(R.string.widget_msg_contract_canceled)) {
                    R.string.widget_msg_contract_canceled
                } else {
                    R.string.dlg_msg_widget_setting_no_valid_tel_no
                }
            }
            return null
        }

        /**
         * Parses the stored JSON on every call, so the returned list and its maps are new objects;
         * edits reach storage only when this list is passed to saveWidgetSettingsEntity. A missing
         * list is created empty and attached to the parsed map.
         */
        private fun getWidgetSettingsList(): ArrayList<HashMap<String, Any?>> {
            val ifData = IFDataProvider.getIFData("WidgetSettingsEntity")
            val dataMap = JSONUtil.toJSONMap(ifData).data as? HashMap<String, Any?> ?: hashMapOf()
            return dataMap["settingInfLst"] as? ArrayList<HashMap<String, Any?>> ?: ArrayList<HashMap<String, Any?>>().apply {
                dataMap["settingInfLst"] = this
            }
        }

        /**
         * The same lookup as getWidgetSettings but on a newly parsed list, so the returned map
         * belongs to no list the caller holds; saveWidgetSettingsEntityInfo writes it back.
         * Returns an empty map when the ID is absent.
         */
        private fun getWidgetSettingsEntityInfo(targetAppWidgetId: String): HashMap<String, Any?> {
            val ifData = IFDataProvider.getIFData("WidgetSettingsEntity")
            val dataMap = JSONUtil.toJSONMap(ifData).data as? HashMap<String, Any?> ?: hashMapOf()
            val settingList = dataMap["settingInfLst"] as? ArrayList<HashMap<String, Any?>>
                ?: arrayListOf()
            for (settingInf in settingList) {
                // IDs are compared as strings, so callers pass the Int ID converted with toString.
                if (settingInf["widgetId"] == targetAppWidgetId) {
                    log("ウィジェットIDが等しいリストを返却")
                    return settingInf
                }
            }
            return hashMapOf()
        }

        /**
         * Returns the live element of the given list, so changes show up when that same list is
         * saved. An absent ID gives a new empty map that is not linked to the list.
         */
        private fun getWidgetSettings(appWidgetId: String, settingInfoLst: ArrayList<HashMap<String, Any?>>): HashMap<String, Any?> {
            for (settingInfMap in settingInfoLst) {
                if (settingInfMap["widgetId"] == appWidgetId) {
                    return settingInfMap
                }
            }
            return hashMapOf()
        }

        /**
         * Like getWidgetSettingsList, but returns an empty list when nothing is stored, which
         * disableWidgets then saves.
         */
        private fun getWidgetSettingList(): ArrayList<HashMap<String, Any?>> {
            val ifData = IFDataProvider.getIFData("WidgetSettingsEntity")
            val dataMap = JSONUtil.toJSONMap(ifData).data as? HashMap<String, Any?> ?: return arrayListOf()
            return dataMap["settingInfLst"] as? ArrayList<HashMap<String, Any?>> ?: arrayListOf()
        }

        /**
         * ウィジェット設定情報のリストを保存する
         * DataMapperとIFDataProvider両方に保存する
         * @param settingInfoLst ウィジェット設定情報のリスト
         */
        private fun saveWidgetSettingsEntity(settingInfoLst: ArrayList<HashMap<String, Any?>>) {
            // The list is wrapped under settingInfLst, the shape every reader in this class
            // expects. The whole list replaces what was stored, so entries missing from it are
            // removed.
            val map = hashMapOf<String, ArrayList<HashMap<String, Any?>>>(
                "settingInfLst" to settingInfoLst
            )
            // DataMapper のデータを更新
            DataMapper.saveData("WidgetSettingsEntity", map)
            // SharedPreferences に保存
            IFDataProvider.saveIFData("WidgetSettingsEntity", JSONUtil.toString(map))
        }

        /**
         * Rebuilds the stored list, swapping in settingInf for the entry whose widgetId equals
         * appid and keeping order. If no entry matches, settingInf is not added and the list is
         * saved unchanged.
         */
        private fun saveWidgetSettingsEntityInfo(appid: String, settingInf: HashMap<String, Any?>) {
            // ウィジェット設定情報リストを取得
            var settingInfLst = getWidgetSettingsList()
            log("getWidgetSettingsList取得: $settingInfLst")

            // 対象のウィジェットIDの情報を置き換え、それ以外は既存の情報を残す
            val settingInfLstTo = ArrayList<HashMap<String, Any?>>()
            for (wsi in settingInfLst) {
                if (wsi["widgetId"] == appid) {
                    settingInfLstTo.add(settingInf)
                    log("更新対象のウィジェット情報をリストに追加")
                } else {
                    settingInfLstTo.add(wsi)
                    log("既存のウィジェット情報をリストに追加")
                }
            }

            // 新しいウィジェット設定情報を再保存
            saveWidgetSettingsEntity(settingInfLstTo)
            log("ウィジェット設定情報の保存: $settingInfLstTo")
        }

        /**
         * 配置されていないウィジェットの設定情報を削除し、配置済みウィジェットが残っている場合は更新する
         */
        fun deleteWidgets(context: Context?) {
            // ウィジェット設定を取得する
            DataMapper.loadIfData(IFDataProvider.createIFKey("WidgetSettingsEntity", "pref_if_data"))
            // Reads through DataMapper after loading from the preferences key, while the other
            // readers parse IFDataProvider JSON; both are written together by
            // saveWidgetSettingsEntity.
            val map = DataMapper.getDataMap("WidgetSettingsEntity") ?: hashMapOf()
            val settingInfoLst = map["settingInfLst"] as? ArrayList<HashMap<String, Any?>> ?: arrayListOf()

            // 無効なデータを消す
            val cleanupSettings = cleanupWidgetSettings(settingInfoLst)
            // 設定情報を更新
            saveWidgetSettingsEntity(cleanupSettings)

            // 削除されたのが最後の場合は、ウィジェット更新しない
            if (cleanupSettings.isEmpty()) {
                // An empty list after cleanup means no widget remains, so nothing is redrawn.
                return
            }
            // ウィジェット更新
            val nonnullContext = context ?: return
            // A null context still saves the cleaned list but skips the redraw.
            updateWidgets(nonnullContext)
        }

        /**
         * ウィジェット更新
         *
         * @param context コンテキスト
         * @param appWidgetIds 更新対象のウィジェットID
         */
        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray,
            is0248Error: Boolean = false,
            is0423Error: Boolean = false,
            isVersionCheckError: Boolean = false
        ) {
            // Each ID is drawn separately with the same flags. checkActiveWidget runs for each ID,
            // so widgets other than the one getActiveWidgetId picks get a duplicate or size
            // message.
            for (id in appWidgetIds) {
                updateWidget(context, appWidgetManager, id, is0248Error, is0423Error, isVersionCheckError)
            }
        }

        /**
         * ウィジェット更新
         *
         * @param context コンテキスト
         * @param appWidgetId 更新対象のウィジェットID
         */
        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            is0248Error: Boolean = false,
            is0423Error: Boolean = false,
            isVersionCheckError: Boolean = false
        ) {
            // The steps below run in a fixed order: the active check first, the version error
            // next, then the optional IF0423 request, then the data map and view branches, and
            // last the click intents and the push to AppWidgetManager.
            log("updateWidget appWidgetId:$appWidgetId")
            // ウィジェットに反映する文字列を読み込む
            ResourceManager.loadResource(true)

            // ウィジェットのレイアウトを取得
            val layoutId = getAppWidgetLayoutId(appWidgetManager, appWidgetId)
            // The layout comes from the widget's initial layout, or 5x1 when AppWidgetManager no
            // longer knows the ID.
            val remoteViews = RemoteViews(context.packageName, layoutId)
            // 横長レイアウトのウィジェットであるか
            val isHorizontallyLongLayout = isHorizontallyLongLayout(remoteViews.layoutId)
            log("isHorizontallyLongLayout取得: $isHorizontallyLongLayout")
            // IF0423を使用するかどうか(4x2サイズ以上のウィジェットで使用)
            val isWidgetForUseIF0423 = isWidgetForUseIF0423(remoteViews.layoutId)
            log("isWidgetForUseIF0423取得: $isWidgetForUseIF0423")

            // 配置不可の場合は処理を続行しない
            // エラーメッセージを表示
            val errorMessageResId = checkActiveWidget(context, appWidgetManager, appWidgetId)
            // checkActiveWidget also registers unknown IDs, so it must run before anything reads
            // this widget's settings entry.
            if (errorMessageResId != null) {
                log("updateWidget ウィジェット配置不可")
                updateInvalidWidget(remoteViews, ContextUtil.getString(errorMessageResId), isWidgetForUseIF0423)
                // An empty map gives the footer "-" and no page dots.
                updateFooter(remoteViews, hashMapOf(), isHorizontallyLongLayout)

                // ウィジェットを更新する
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                // Marking the widget as not displaying keeps it out of isActiveWidgetForUseIF0423.
                updateIsDisplayInfo(appWidgetId, false)
                return
            }

            // バージョンチェックエラーの場合
            // エラーメッセージを表示し、ウィジェットのアクティベートはしない
            if (isVersionCheckError) {
                log("updateWidget VersionError")
                // The version error is checked after the active check, so a duplicate widget shows
                // the duplicate message instead.
                updateInvalidWidget(remoteViews, ContextUtil.getString(R.string.widget_msg_is_version_check_error), isWidgetForUseIF0423)
                // 残データエリアのタップで画面遷移できるようPendingIntentを設定
                remoteViews.setOnClickPendingIntent(
                    R.id.dataCapacityArea,
                    createDataCapacityPendingIntent(context, appWidgetId)
                )
                // Only the data-area tap is wired here, with no phone number extra; the swap
                // button gets no intent.
                updateFooter(remoteViews, hashMapOf(), isHorizontallyLongLayout)

                // ウィジェットを更新する
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
                updateIsDisplayInfo(appWidgetId, false)
                return
            }

            // IF0423データ取得用APIを実行
            call0423ActionIfNeeded(context, appWidgetManager, appWidgetId, is0423Error)

            // ウィジェット表示データを作成する
            updateIsDisplayInfo(appWidgetId, true)
            // isDisplayInfo is set true before the data map is built and stays true even when
            // createWidgetParts returns an error message.
            val widgetDataMap = createWidgetParts(appWidgetId, is0248Error, is0423Error)
            // The footer is filled before the branches below, which may override its mainText and
            // left number visibility.
            updateFooter(remoteViews, widgetDataMap, isHorizontallyLongLayout)
            // ウィジェット挙動の切り替え
            val stsErrMsg = widgetDataMap["stsErrMsg"] as? String
            val errorMsg = widgetDataMap["message"] as? String
            val isPitFlg = (widgetDataMap["isPitatto"] == true)
            val maxDcopCapacity = (widgetDataMap.get("maxValue") as? String).orEmpty()
            val isNoDcopPlan = (widgetDataMap["isNoDcopPlan"] == true) // DCOP未加入
            val isTyouZenFlg = (widgetDataMap["isUnlimited"] == true) // 使い放題プランかどうか
            val stepNum = (widgetDataMap["stepNum"] as? String).orEmpty()
            val dataCapacity = (widgetDataMap["cntmCovAmountZanDataVlm"] as? String).orEmpty()
            val dataCapacityLimit = (widgetDataMap["buyZanDataVlm"] as? String).orEmpty()
            val isGraphError = (widgetDataMap["isGraphError"] as? Boolean ?: false)
            val graphValue = (widgetDataMap["graphValue"] as? String).orEmpty()
            val graphMaxValue = (widgetDataMap["graphMaxValue"] as? String).orEmpty()
            val isHybrid = (widgetDataMap["isHybrid"] == true) // Hybridプランかどうか
            val hybridPlanType = (widgetDataMap["hybridPlanType"] as? String ?: AppConst.HybridPlanType.NONE.rawValue)
            // Conditions are checked in the numbered order, so a line with a status error is shown
            // as an error even if it is also an unlimited plan.
            when {
                // 1.ステータスエラーの場合
                stsErrMsg != null -> {
                    // エラーメッセージを表示
                    log("updateWidget イレギュラー時(ステータスエラー)")
                    // stsErrMsg is present only when createWidgetParts found a non-blank message
                    // for the matched line.
                    updateInvalidWidget(remoteViews, stsErrMsg, isWidgetForUseIF0423)
                }
                // 2.ステータスエラー以外のエラーの場合
                errorMsg != null -> {
                    log("updateWidget イレギュラー時(ステータスエラー以外)")
                    updateInvalidWidget(remoteViews, errorMsg, isWidgetForUseIF0423)
                }
                // 3.使い放題プラン、またはDCOP未加入の場合
                isTyouZenFlg || (isNoDcopPlan && !isHybrid) -> {
                    // DCOP未加入の場合は残データ量を小数点第2位まで表示
                    var zanDataCapacity = (widgetDataMap.get("zanDataCapcty") as? String)
                    // Lines without DCOP show the remaining value to two decimals, for example
                    // "3.456" becomes "3.46"; unlimited lines show the raw string.
                    if (isNoDcopPlan) {
                        log("updateWidget データ利用状況：DCOP未加入")
                        // A non-numeric value becomes null here and is shown as "--".
                        zanDataCapacity = (zanDataCapacity?.toFloatOrNull())?.let {
                            toFixed2(it)
                        }
                    } else {
                        log("updateWidget データ利用状況：データMAXプラン")
                    }
                    remoteViews.setViewVisibility(R.id.errorText, View.GONE)
                    remoteViews.setViewVisibility(R.id.unlimitedArea, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.hybridArea, View.GONE)
                    remoteViews.setViewVisibility(R.id.graphArea, View.GONE)
                    // A missing value, left out by createWidgetParts for negative or non-numeric
                    // input, is shown as "--".
                    remoteViews.setTextViewText(R.id.unlimitedDataText, zanDataCapacity ?: "--")

                    // IF0423使用ウィジェットの場合、共通表示項目を更新
                    if (isWidgetForUseIF0423) {
                        updateViewsForUseIF0423(context, remoteViews, widgetDataMap)
                    }
                }
                // 4.ハイブリッド移行プランの場合
                hybridPlanType == AppConst.HybridPlanType.HYBRID_TRANSITION.rawValue -> {
                    // The hybrid-transition branch only switches areas and sets no text of its
                    // own.
                    remoteViews.setViewVisibility(R.id.errorText, View.GONE)
                    remoteViews.setViewVisibility(R.id.unlimitedArea, View.GONE)
                    remoteViews.setViewVisibility(R.id.hybridArea, View.VISIBLE)
                    remoteViews.setViewVisibility(R.id.graphArea, View.GONE)
                    if (isWidgetForUseIF0423) {
                        updateViewsForUseIF0423(context, remoteViews, widgetDataMap)
                    }
                }
                // 5.上記以外のプラン
                else -> {
                    // 横長ウィジェットは左側に電話番号を表示
                    if (isHorizontallyLongLayout) {
                        // Horizontal layouts move the number to the left in this branch only;
                        // updateFooter hid the left text and showed mainText first, so this must
                        // run after the footer.
                        remoteViews.setViewVisibility(R.id.phoneNumberLeftText, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.mainText, View.GONE)
                    }
                    remoteViews.setViewVisibility(R.id.errorText, View.GONE)
                    remoteViews.setViewVisibility(R.id.unlimitedArea, View.GONE)
                    remoteViews.setViewVisibility(R.id.hybridArea, View.GONE)
                    remoteViews.setViewVisibility(R.id.graphArea, View.VISIBLE)
                    // ピタットプランの際の処理
                    if (isPitFlg) {
                        log("updateWidget データ利用状況：ピタットプラン")
                        // Pitatto lines hide the flat-plan spacer and show the step text, with
                        // "--" when no step number was provided.
                        remoteViews.setViewVisibility(R.id.flatPlanOffset, View.GONE)

                        val stepText = if (stepNum.isEmpty()) {
                            "ステップ--"
                        } else {
                            "ステップ$stepNum"
                        }
                        remoteViews.setTextViewText(R.id.step, stepText)
                        remoteViews.setViewVisibility(R.id.step, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.stepArea, View.VISIBLE)
                    } else {
                        log("updateWidget データ利用状況：フラットプラン")
                        // Flat plans show the spacer in place of the step area; the full-usage
                        // block below may change this again.
                        remoteViews.setViewVisibility(R.id.flatPlanOffset, View.VISIBLE)
                        remoteViews.setViewVisibility(R.id.stepArea, View.GONE)
                    }

                    // 残量警告表示
                    val zanDataCapacity = (widgetDataMap["zanDataCapcty"] as? String)
                    val dataCapacityValue = zanDataCapacity?.toFloatOrNull()
                    // Zero or below on a non-hybrid line counts as used up. For example "0" gives
                    // grey text and "0.5" orange, unless the graph has an error, which always
                    // gives orange.
                    val isMax = !isHybrid && dataCapacityValue != null && dataCapacityValue <= 0
                    val dispDataCapacity = if (dataCapacityValue != null) {
                        // toFixed2 uses Locale.JAPAN, so the decimal separator is always a dot.
                        toFixed2(dataCapacityValue)
                    } else {
                        "--"
                    }

                    if (isMax && !isGraphError) {
                        remoteViews.setTextColor(R.id.zanDataText, ContextCompat.getColor(context, R.color.color_darkest_silver_text))
                    } else {
                        remoteViews.setTextColor(R.id.zanDataText, ContextCompat.getColor(context, R.color.color_au_orange))
                    }
                    // 残りデータ容量のテキスト設定
                    remoteViews.setTextViewText(
                        R.id.zanDataText,
                        dispDataCapacity
                    )
                    // 最大データ容量のテキスト設定
                    remoteViews.setTextViewText(R.id.maxDataText, if (maxDcopCapacity.toFloatOrNull() != null) maxDcopCapacity else "--")

                    // バッジ表示の場合は、ステップの記載を消す
                    val isFullUsage = (widgetDataMap["isFullUsage"] as? Boolean)
                    // The badge takes the step slot: for non-Pitatto lines the step area is shown
                    // with its text hidden and the flat-plan spacer removed, overriding what was
                    // set above.
                    if (isFullUsage != null && isFullUsage) {
                        remoteViews.setViewVisibility(R.id.badge, View.VISIBLE)

                        // ピタット以外
                        if (!isPitFlg) {
                            remoteViews.setViewVisibility(R.id.step, View.GONE)
                            remoteViews.setViewVisibility(R.id.stepArea, View.VISIBLE)
                            remoteViews.setViewVisibility(R.id.flatPlanOffset, View.GONE)
                        }
                    } else {
                        remoteViews.setViewVisibility(R.id.badge, View.GONE)
                    }
                    // ウィジェットの円グラフ表示
                    val bitmap: Bitmap
                    val darkBitmap: Bitmap
                    val wpgl = WidgetPieGraphLogic(context)
                    // A graph error draws from fixed arguments instead of the line's values.
                    bitmap = if (isGraphError) {
                        wpgl.createPieGraph("1", "1", "0", "0")
                    } else {
                        wpgl.createPieGraph(graphValue, graphMaxValue, dataCapacity, dataCapacityLimit.orEmpty())
                    }
                    // A second bitmap is built with the extra true argument and set on
                    // graphContentViewDark alongside the normal one.
                    darkBitmap = if (isGraphError) {
                        wpgl.createPieGraph("1", "1", "0", "0", true)
                    } else {
                        wpgl.createPieGraph(graphValue, graphMaxValue, dataCapacity, dataCapacityLimit.orEmpty(), true)
                    }

                    // ウィジェットへの画像設定
                    remoteViews.setImageViewBitmap(R.id.graphContentView, bitmap)
                    remoteViews.setImageViewBitmap(R.id.graphContentViewDark, darkBitmap)

                    // IF0423使用ウィジェットの場合、共通表示項目を更新
                    if (isWidgetForUseIF0423) {
                        updateViewsForUseIF0423(context, remoteViews, widgetDataMap)
                    }
                }
            }

            // 選択中の電話番号
            val phoneNumberWithHyphen = widgetDataMap["telNo"] as? String
            // ウィジェット個数
            val numOfWidgets = widgetDataMap["numOfWidgets"] as? Int
            // ウィジェットリスト数が1以上なら設定する
            val isSwapBtnEnabled = !(numOfWidgets == null || numOfWidgets == 0)

            // Enabled for a count of 1 or more, while updateFooter shows the swap button only for
            // 2 or more. When createWidgetParts returned only a message, the count is missing and
            // no click intents are attached.
            if (isSwapBtnEnabled) {
                // WidgetUpdateReceiverにappWidgetIdを渡したいのでスワップボタンを追加
                val requestCode = appWidgetId + REQUEST_CODE_SWAP_BTN_BASE
                // The hyphenated number is passed; searchNextTelNumber strips hyphens before
                // matching, so this form is accepted.
                val swapIntent = Intent(context, WidgetUpdateReceiver::class.java).apply {
                    action = "UPDATE_WIDGET"
                    putExtra("appWidgetId", appWidgetId)
                    putExtra("telNumber", phoneNumberWithHyphen)
                }
                // Request codes are offset per widget (ID 7 gives 107), and FLAG_CANCEL_CURRENT
                // replaces the previous intent, so each redraw carries the current number.
                val flag = PendingIntent.FLAG_CANCEL_CURRENT
                val nextPendingIntent = NotificationUtil.createBroadcastPendingIntent(
                    context,
                    swapIntent,
                    requestCode,
                    flag
                )
                remoteViews.setOnClickPendingIntent(R.id.swapBtn, nextPendingIntent)

                // 残データ画面遷移処理
                remoteViews.setOnClickPendingIntent(
                    R.id.dataCapacityArea,
                    createDataCapacityPendingIntent(context, appWidgetId, phoneNumberWithHyphen)
                )
            }

            // Every path that reaches this point pushes the views once; the early error paths push
            // their own views and return.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }

        /**
         * ウィジェットの残データエリアの PendingIntent を作成して返却する
         *
         * @param context
         * @param appWidgetId
         * @param phoneNumberWithHyphen
         * @return
         */
        private fun createDataCapacityPendingIntent(
            context: Context,
            appWidgetId: Int,
            phoneNumberWithHyphen: String? = null
        ): PendingIntent {
            // Opens the terminal screen with a push-transition URI. The request code is offset per
            // widget (ID 7 gives 207) so each widget keeps its own intent; the number extra is
            // null on the version-error path.
            val intent = createNewIntent(
                context,
                TerminalActivity::class.java,
                transition().createUriWithPush("MAV101001")
            ).apply {
                putExtra("EXTRA_WIDGET_TRAFFIC_TEL_NO", phoneNumberWithHyphen)
            }
            return NotificationUtil.createActivityPendingIntent(
                context, intent, appWidgetId + REQUEST_CODE_DATA_CAPACITY_TEXT_BASE, PendingIntent.FLAG_CANCEL_CURRENT
            )
        }

        /**
         * Four of the five layouts count as horizontal; only 2x2 does not, which selects 5 page
         * dots instead of 10 in updateFooter.
         */
        private fun isHorizontallyLongLayout(@LayoutRes rlayoutId: Int): Boolean {
            return rlayoutId == R.layout.app_widget_5x1 ||
                    rlayoutId == R.layout.app_widget_5x2 ||
                    rlayoutId == R.layout.app_widget_4x1 ||
                    rlayoutId == R.layout.app_widget_4x2
        }

        /**
         * ウィジェットがIF0423を使用するかどうかを判断
         * 使用する場合: app_widget_5x2, app_widget_4x2
         */
        private fun isWidgetForUseIF0423(@LayoutRes rlayoutId: Int): Boolean {
            return rlayoutId == R.layout.app_widget_5x2 ||
                    rlayoutId == R.layout.app_widget_4x2
        }

        /**
         * IF0423を実行する（条件を満たす場合のみ）
         */
        private fun call0423ActionIfNeeded(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            is0423Error: Boolean
        ) {
            // IF0423使用ウィジェットでない場合は処理しない
            if (!isWidgetForUseIF0423(getAppWidgetLayoutId(appWidgetManager, appWidgetId))) {
                // The layout is looked up again from AppWidgetManager; it is the same initial
                // layout updateWidget used, with the same 5x1 default.
                log("IF0423非対応ウィジェットのためIF0423実行しない")
                return
            }

            // IF0423のデータが既に存在する場合は処理しない
            if (!FaceDataParseLogic.loadFaceDataDailyUseInfo().isNullOrEmpty()) {
                log("IF0423取得済みのためIF0423実行しない")
                return
            }

            // IF0423取得時にエラーが発生している場合は処理しない
            if (is0423Error) {
                log("IF0423取得エラーのためIF0423実行しない")
                return
            }

            // 未ログイン中の場合は処理しない
            if (!MyauUtil.isAuIdActive()) {
                log("未ログインのためIF0423実行しない")
                return
            }

            // 上記条件を満たす場合、IF0423を実行
            log("IF0423実行する")
            val action = IFAction(ActionType.IFAction, ActionName.GENERAL_ACTION, AutoUpdateController.delegator(), context)
            action.configureForDataUseVolume()
            action.action()
        }

        /**
         * Reads a new copy of the entry, sets isDisplayInfo as the string "true" or "false" and
         * writes it back by ID. IDs with no entry are left alone.
         */
        private fun updateIsDisplayInfo(appWidgetId: Int, isDisplayInfo: Boolean) {
            val targetSettingInf = getWidgetSettingsEntityInfo(appWidgetId.toString())
            if (!targetSettingInf.isEmpty()) {
                targetSettingInf["isDisplayInfo"] = isDisplayInfo.toString()
                saveWidgetSettingsEntityInfo(appWidgetId.toString(), targetSettingInf)
                log("対象IDのウィジェット情報を更新")
            }
        }

        /**
         * ウィジェットのフッターに電話番号とページを更新する
         * @param remoteViews RemoteViews
         * @param widgetDataMap Map<String, Any?>
         * @param isHorizontallyLongLayout 横長レイアウトのウィジェットか
         */
        private fun updateFooter(remoteViews: RemoteViews, widgetDataMap: Map<String, Any?>, isHorizontallyLongLayout: Boolean) {
            // 電話番号 (XXX-XXXX-XXXX)
            val phoneNumberWithHyphen = widgetDataMap["telNo"] as? String ?: "-"
            // A map without telNo, as on the error paths, shows "-".
            remoteViews.setTextViewText(R.id.mainText, phoneNumberWithHyphen)
            remoteViews.setViewVisibility(R.id.mainText, View.VISIBLE)
            // ウィジェットインデックス
            val widgetIndex = widgetDataMap["widgetIndex"] as? Int ?: 0
            // ウィジェット個数
            val numOfWidgets = widgetDataMap["numOfWidgets"] as? Int  ?: 0
            // ウィジェットリスト数が2以上なら表示する
            if (numOfWidgets > 1) {
                // The swap button appears only when there are at least two lines to rotate
                // through.
                remoteViews.setViewVisibility(R.id.swapBtn, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.swapBtn, View.GONE)
            }
            if (isHorizontallyLongLayout) {
                // 左側の電話番号設定
                remoteViews.setTextViewText(R.id.phoneNumberLeftText, phoneNumberWithHyphen)
                // The left-hand number is filled but kept hidden; only the graph branch of
                // updateWidget shows it.
                remoteViews.setViewVisibility(R.id.phoneNumberLeftText, View.GONE)
                // ページ設定
                updatePage(remoteViews, widgetIndex, numOfWidgets, 10)
            } else {
                // ページ設定
                updatePage(remoteViews, widgetIndex, numOfWidgets, 5)
            }
        }

        /**
         * ページ設定
         * @param remoteViews RemoteViews
         * @param widgetIndex 現在のウィジェット情報
         * @param numOfWidgets ウィジェット配置個数
         * @param maxPage ウィジェットの最大ページ個数
         */
        private fun updatePage(remoteViews: RemoteViews, widgetIndex: Int, numOfWidgets: Int, maxPage: Int) {
            // 表示するページ数を決定する(上限を超える場合は上限、1以下の場合は0)
            var numOfPage = if (numOfWidgets > maxPage) {
                // Caps the dot count. For example 12 lines with 5 dots gives 5 pages, 3 lines
                // gives 3, and 1 or 0 lines gives 0.
                maxPage
            } else if (numOfWidgets <= 1) {
                0
            } else {
                numOfWidgets
            }
            // ページ番号補正処理
            val maxIndex = numOfPage - 1
            // Squeezes the position into the available dots. With 12 lines and 5 dots, the last
            // line (index 11) marks dot 5, any index from 4 to 10 marks dot 4, and indexes below 4
            // mark their own dot.
            var _widgetIndex = widgetIndex
            if (widgetIndex >= numOfWidgets - 1) {
                _widgetIndex = maxIndex
            } else if (widgetIndex >= maxIndex) {
                _widgetIndex = numOfPage - 2
            }
            // ページネーション処理
            var count = 0
            // With 3 lines and 5 dots, dots 1 to 3 are shown with one active, and the loop stops
            // after dot 3 when count reaches maxIndex.
            for (pageRes in pageResidList) {
                val isPage = (count == _widgetIndex)
                remoteViews.setViewVisibility(pageRes, View.VISIBLE)
                remoteViews.setImageViewResource(pageRes, if (isPage) R.drawable.page_control_dot_active else R.drawable.page_control_dot_inactive)
                // 最終ページのドットまで設定したら終了
                if (count == maxIndex) {
                    break
                }
                count++
            }
            // ページ数を超えるドットを消す
            while (numOfPage < maxPage) {
                // Hides the dots from numOfPage up to maxPage; maxPage is at most 10, so the index
                // stays inside pageResidList.
                remoteViews.setViewVisibility(pageResidList[numOfPage], View.GONE)
                numOfPage++
            }
        }

        /**
         * ウィジェットがイレギュラーな場合の更新
         */
        private fun updateInvalidWidget(remoteViews: RemoteViews, errorMsg: String, isWidgetForUseIF0423: Boolean) {
            // Leaves errorText as the only visible area of the four that updateWidget switches
            // between.
            remoteViews.setViewVisibility(R.id.errorText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.unlimitedArea, View.GONE)
            remoteViews.setViewVisibility(R.id.hybridArea, View.GONE)
            remoteViews.setViewVisibility(R.id.graphArea, View.GONE)

            remoteViews.setTextViewText(R.id.errorText, errorMsg)

            // Chart parts use INVISIBLE rather than GONE so they keep their space in the 4x2 and
            // 5x2 layouts.
            if (isWidgetForUseIF0423) {
                // グラフ表示なしでレイアウトが崩れないよう空のViewを表示
                remoteViews.setViewVisibility(R.id.phoneNumberOffset, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.chartGraphSeparator, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.chartErrorText, View.INVISIBLE)
                remoteViews.setViewVisibility(R.id.chartGraphArea, View.INVISIBLE)
            }
        }

        /**
         * ウィジェットのProviderにToast表示を依頼する PendingIntent を RemoteViews にセットする
         * @param context Context
         * @param appWidgetManager AppWidgetManager
         * @param appWidgetId Int
         * @param remoteViews RemoteViews
         * @param view ViewId
         * @param text Toastに表示するメッセージ
         * @param requestCode RequestCode
         * @param flags PendingIntentのFlag
         */
        private fun setToastPendingIntent(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, remoteViews: RemoteViews, view: Int, text: String, requestCode: Int, flags: Int = 0) {
            // The target provider follows the widget's initial layout; unknown layouts fall back
            // to the 5x1 provider. The flags are passed through createImmutableFlag before the
            // broadcast PendingIntent is built.
            val cls = getAppWidgetClass(appWidgetManager, appWidgetId)
            val intent = Intent(context, cls).apply {
                action = "ACTION_WIDGET_SHOW_TOAST"
                putExtra("EXTRA_WIDGET_TOAST_MSG", text)
            }
            remoteViews.setOnClickPendingIntent(
                view,
                PendingIntent.getBroadcast(context, requestCode, intent, NotificationUtil.createImmutableFlag(flags))
            )
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a PendingIntent,
         * not from an activity context.
         */
        private fun createNewIntent(context: Context, cls: Class<*>, uri: String): Intent {
            return Intent(context, cls).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse(uri)
                putExtra("EXTRA_IGNORE_SCHEME_WHITE_LIST", true)
            }
        }

        /**
         * ウィジェットの更新
         * @param context Context
         */
        fun updateWidgets(context: Context, is0248Error: Boolean = false, is0423Error: Boolean = false, isVersionCheckError: Boolean = false) {
            // Redraws every placed widget of all five providers with the same error flags.
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds = getAllAppWidgetIds()
            log("appWidgetIds取得: ${Arrays.toString(appWidgetIds)}")
            updateWidget(context, appWidgetManager, appWidgetIds, is0248Error, is0423Error, isVersionCheckError)
        }

        /**
         * ウィジェットの無効化
         * @param context Context
         */
        fun disableWidgets(context: Context) {

            // 全てのウィジェットの無効化を実施
            val dataList = getWidgetSettingList()
            // The flag is read by createWidgetParts; when the user is logged out it selects the
            // cleared-ID message instead of the login prompt.
            for (data in dataList) {
                data["disableFlg"] = "true"
            }
            // 設定情報を更新
            saveWidgetSettingsEntity(dataList)

            // ウィジェット更新
            updateWidgets(context)
        }

        /**
         * 配置済みの全ウィジェットIDを返却する
         * @return AppWidgetIDs
         */
        fun getAllAppWidgetIds(): IntArray {
            // Collects placed IDs from all five providers, joined in this fixed order;
            // cleanupWidgetSettings and updateWidgets both rely on this complete set.
            val context = ContextUtil.getApplicationContext()
            val components = ComponentName(context, MyauAppWidgetProvider::class.java)
            val components2x2 = ComponentName(context, MyauAppWidgetResizableProvider::class.java)
            val components4x1 = ComponentName(context, MyauAppWidget4x1Provider::class.java)
            val components4x2 = ComponentName(context, MyauAppWidget4x2Provider::class.java)
            val components5x2 = ComponentName(context, MyauAppWidget5x2Provider::class.java)
            val appIds5x1 = AppWidgetManager.getInstance(context).getAppWidgetIds(components)
            val appIds2x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(components2x2)
            val appIds4x1 = AppWidgetManager.getInstance(context).getAppWidgetIds(components4x1)
            val appIds4x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(components4x2)
            val appIds5x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(components5x2)
            return appIds5x1 +
                    appIds2x2 +
                    appIds4x1 +
                    appIds4x2 +
                    appIds5x2
        }

        /**
         * IF0423を使用するウィジェットのIDを返却する
         * @return AppWidgetIDs
         */
        private fun getWidgetIdsForUseIF0423(): IntArray {
            // The 4x2 and 5x2 providers, the two whose layouts isWidgetForUseIF0423 accepts.
            val context = ContextUtil.getApplicationContext()
            val components4x2 = ComponentName(context, MyauAppWidget4x2Provider::class.java)
            val components5x2 = ComponentName(context, MyauAppWidget5x2Provider::class.java)
            val appIds4x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(components4x2)
            val appIds5x2 = AppWidgetManager.getInstance(context).getAppWidgetIds(components5x2)
            return appIds4x2 + appIds5x2
        }

        /**
         * WidgetProvider の initialLayout を取得する
         * @param appWidgetManager
         * @param appWidgetId 配置済みのアプリウィジェットID
         * @return [Int]
         */
        @LayoutRes
        private fun getInitialLayoutId(appWidgetManager: AppWidgetManager, appWidgetId: Int): Int? {
            // Null when AppWidgetManager has no info for the ID, for example after the widget was
            // removed.
            return appWidgetManager.getAppWidgetInfo(appWidgetId)?.initialLayout
        }

        /**
         * ウィジェットサイズを文字列で返却する
         * @param appWidgetManager
         * @param appWidgetId 配置済みのアプリウィジェットID
         * @return 2x2, 5x1, 5x2, 4x1, 4x2 を返却する（該当しない場合は空文字）
         */
        private fun getWidgetSize(appWidgetManager: AppWidgetManager, appWidgetId: Int): String {
            // Gives the size label used in the access log entry for a newly placed widget; an
            // unknown layout gives an empty label.
            val initialLayout = getInitialLayoutId(appWidgetManager, appWidgetId)
            return when (initialLayout) {
                R.layout.app_widget_2x2 -> "2x2"
                R.layout.app_widget_5x1 -> "5x1"
                R.layout.app_widget_5x2 -> "5x2"
                R.layout.app_widget_4x1 -> "4x1"
                R.layout.app_widget_4x2 -> "4x2"
                else -> ""
            }
        }

        /**
         * 配置済みのウィジェットごとのProviderを返却する
         * @param appWidgetManager
         * @param appWidgetId 配置済みのアプリウィジェットID
         * @return [Class]
         */
        private fun getAppWidgetClass(appWidgetManager: AppWidgetManager, appWidgetId: Int): Class<*> {
            // The provider class that receives toast broadcasts for this widget.
            val initialLayout = getInitialLayoutId(appWidgetManager, appWidgetId)
            return when (initialLayout) {
                R.layout.app_widget_2x2 -> MyauAppWidgetResizableProvider::class.java
                R.layout.app_widget_5x1 -> MyauAppWidgetProvider::class.java
                R.layout.app_widget_5x2 -> MyauAppWidget5x2Provider::class.java
                R.layout.app_widget_4x1 -> MyauAppWidget4x1Provider::class.java
                R.layout.app_widget_4x2 -> MyauAppWidget4x2Provider::class.java
                else -> MyauAppWidgetProvider::class.java
            }
        }

        /**
         * ウィジェットが実際に配置されているレイアウトを返却する
         * @param appWidgetManager
         * @param appWidgetId 配置済みのアプリウィジェットID
         * @return [LayoutRes]
         */
        @LayoutRes
        private fun getAppWidgetLayoutId(appWidgetManager: AppWidgetManager, appWidgetId: Int) : Int {
            // Defaults to 5x1 for unknown IDs, while isInvalidWidgetSize, which reads the initial
            // layout directly, treats an unknown ID as valid.
            return getInitialLayoutId(appWidgetManager, appWidgetId) ?: R.layout.app_widget_5x1
        }

        /**
         * 配置済みのウィジェットが非対応のレイアウト(5x1)か
         * @param appWidgetManager
         * @param appWidgetId 配置済みのアプリウィジェットID
         * @return [Boolean]
         */
        private fun isInvalidWidgetSize(appWidgetManager: AppWidgetManager, appWidgetId: Int) : Boolean {
            // Only a known 5x1 initial layout counts as invalid; a null layout returns false.
            return getInitialLayoutId(appWidgetManager, appWidgetId) == R.layout.app_widget_5x1
        }

        /**
         * 少数点第２位まで
         * @param float
         * @return String
         */
        private fun toFixed2(float: Float): String {
            // Formats with two decimals and a dot separator, for example 3.456 becomes "3.46".
            return "%.2f".format(Locale.JAPAN, float)
        }

        /**
         * 更新日時 よりデータ利用期限が未来日付かを返却する。
         *
         * @param buyDataVldPrd データ利用期限
         * @param updatedDate 更新日時
         * @return true:更新日時より未来日付、false:更新日時より過去日付
         */
        private fun isAvailableDate(buyDataVldPrd: String?, updatedDate: String?): Boolean {
            // Both strings must parse with the yyyy/MM/dd HH:mm pattern, or the result is false.
            // Equal times count as available.
            val buyDataVldPrdDate = DateUtil.parseSafety(SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN), buyDataVldPrd) ?: return false
            val updatedDate = DateUtil.parseSafety(SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN), updatedDate) ?: return false
            return buyDataVldPrdDate >= updatedDate
        }

        /**
         * IF0423を使用するウィジェットが有効（配置済みかつ表示中）かどうかを返却する
         */
        fun isActiveWidgetForUseIF0423(): Boolean {
            // True only when an ID placed on a 4x2 or 5x2 provider also has isDisplayInfo "true"
            // in the stored settings; non-numeric IDs are skipped.
            val widgetIdsForUseIF0423 = getWidgetIdsForUseIF0423()
            log("IF0423使用ウィジェットID取得: ${Arrays.toString(widgetIdsForUseIF0423)}")

            for (map in getWidgetSettingsList()) {
                // IF0423使用ウィジェットのIDで、かつ表示中のウィジェットがあればtrue
                val widgetId = (map["widgetId"] as? String)?.toIntOrNull() ?: continue
                if (widgetIdsForUseIF0423.contains(widgetId) && map["isDisplayInfo"] == "true") {
                    log("IF0423使用ウィジェットが有効")
                    return true
                }
            }

            // IF0423使用ウィジェットが有効でない場合
            return false
        }

        /**
         * IF0423で取得するデータを共通表示するビューを更新する
         */
        private fun updateViewsForUseIF0423(context: Context, remoteViews: RemoteViews, widgetDataMap: Map<String, Any?>) {
            // Shows the separator and hides the phone-number spacer first, undoing what
            // updateInvalidWidget sets for these layouts.
            val dataUseErrorMsg = (widgetDataMap["dataUseErrorMsg"] as? String).orEmpty()
            remoteViews.setViewVisibility(R.id.chartGraphSeparator, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.phoneNumberOffset, View.GONE)

            // IF0423エラーが発生している場合はエラーメッセージを表示し直近のデータ利用量、週間グラフは非表示にする
            if (dataUseErrorMsg.isNotEmpty()) {
                log("データ利用量エリア: エラーメッセージ表示 = $dataUseErrorMsg")
                // Data-use errors replace the whole chart area, and none of the values below are
                // set.
                updateViewsForInvalidIF0423(remoteViews, dataUseErrorMsg)
                return
            }

            // ウィジェットサイズに応じたレイアウトのサイズチェックのために直接レイアウトIDで指定して判定
            val isWidgetSize5x2 = (remoteViews.layoutId == R.layout.app_widget_5x2)

            // The chart error text is made INVISIBLE, not GONE, so its space stays reserved.
            remoteViews.setViewVisibility(R.id.chartErrorText, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.chartGraphArea, View.VISIBLE)

            val weeklyDataList = (widgetDataMap["weeklyChartData"] as? ArrayList<HashMap<String, Any?>>) ?: arrayListOf()
            val weeklyData = weeklyDataList.firstOrNull().orEmpty()

            // IF0423で取得した直近のデータ利用日付を表示する
            val recentDataUseDate = parseRecentDate(widgetDataMap["recentDataUseDate"] as? String ?: "")
            // IF0423で取得した直近のデータ利用量を表示する
            val recentDataUseValue = (widgetDataMap["recentDataUseValue"] as? String).orEmpty().ifEmpty { "--" }
            log("データ利用量エリア: 直近のデータ利用量表示 日付=$recentDataUseDate, データ利用量=$recentDataUseValue")
            remoteViews.setTextViewText(
                R.id.recentDataUseDate,
                recentDataUseDate)
            remoteViews.setTextViewText(
                R.id.recentDataUseValue,
                recentDataUseValue
            )

            // The wide graph area is shown only on the 5x2 layout; the same flag sizes the chart
            // in WidgetChartGraphLogic.
            if (isWidgetSize5x2) {
                remoteViews.setViewVisibility(R.id.wideGraphArea, View.VISIBLE)
            } else {
                remoteViews.setViewVisibility(R.id.wideGraphArea, View.GONE)
            }

            // createChartGraph is called only after setupGraphData has processed the weekly list
            // on this same instance.
            val chartGraphLogic = WidgetChartGraphLogic(context, isWidgetSize5x2)
            // 週間グラフ表示用データを適切な形式に更新し、値のリストを取得
            val valueList = chartGraphLogic.setupGraphData(weeklyDataList)

            // 値のリストが空か (=週間グラフ表示用データがない) を判定
            val isValueListEmpty = valueList.isEmpty()
            if (isValueListEmpty) {
                log("データ利用量エリア: 有効なデータ件数 0")
            }

            // 値のリストが空でない場合のみグラフを生成
            if (!isValueListEmpty) {
                // ウィジェットの直近の残りデータ量表示の横に週間グラフを表示する
                remoteViews.setImageViewBitmap(R.id.chartGraph, chartGraphLogic.createChartGraph())
                remoteViews.setImageViewBitmap(R.id.chartGraphDark, chartGraphLogic.createChartGraph(true))

                // 週間グラフの日付・データ量ラベルを設定
                val labelResIdList = chartLabelResIdList
                // IF0423 レスポンスのdataListに格納されたデータ分をセット
                for ((index, value) in valueList.withIndex()) {
                    // Labels are filled by value position; for example 5 values set labels 1 to 5
                    // and the next loop blanks labels 6 and 7.
                    remoteViews.setTextViewText(labelResIdList[index], value)
                }
                // IF0423 レスポンスのdataListに格納されたデータがない場合の空セット
                for (index in valueList.size until labelResIdList.size) {
                    remoteViews.setTextViewText(labelResIdList[index], "")
                }
            } else {
                // データがない場合はエラーとして表示
                val invalidDataText = ContextUtil.getString(R.string.widget_msg_failed_get_chart_info)
                // An empty value list is shown the same way as a data-use error, with a fixed
                // message.
                updateViewsForInvalidIF0423(remoteViews, invalidDataText)
            }
        }

        /**
         * IF0423で取得するデータのエラー時の表示を行う
         * @param remoteViews RemoteViews
         * @param errorMsg 表示するエラーメッセージ
         */
        private fun updateViewsForInvalidIF0423(remoteViews: RemoteViews, errorMsg: String) {
            // The graph is made INVISIBLE while the message shows, so the layout keeps its size.
            remoteViews.setTextViewText(R.id.chartErrorText, errorMsg)
            remoteViews.setViewVisibility(R.id.chartErrorText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.chartGraphArea, View.INVISIBLE)
        }

        /**
         * API IF0423 のレスポンス.dataUseDate の日付文字列をウィジェットに表示するフォーマットに変換する
         * フォーマットの変換に失敗した場合は "--/--/--" を返却する
         * @param recentDate API IF0423 のレスポンス.dataUseDate(recentDataUseDate)の文字列
         */
        fun parseRecentDate(recentDate: String): String {
            // yyyy/MM/dd
            val formatted = DateUtil.dateFormatNoReplace(recentDate, "yyyyMMdd", "yyyy/MM/dd")
            // フォーマットに失敗した場合は"--/--/--"に置き換え
            return if (formatted.isNullOrEmpty()) "--/--/--" else formatted
        }

        /**
         * ウィジェット配置状況をユーザプロパティに登録する
         * @param context コンテキスト
         */
        fun updateWidgetsUserProperty(context: Context?) {
            // All five sizes are first set to "false", and then each placed size is switched to
            // "true", so every property is reported on every call. Layouts not in the list are
            // ignored.
            context ?: return
            // ウィジェットIDを取得
            val appIds = getAllAppWidgetIds()

            // AppWidgetManager取得
            val manager = AppWidgetManager.getInstance(context)
            // 用意したlayoutIdからウィジェットの種類を判定し、ユーザプロパティへ配置の情報を格納
            val appSize = HashMap<Int, String>()
            // GA4用ユーザープロパティ名を保持
            val appSizeGa4 = HashMap<String, String>()

            // 全サイズ初期設定
            WidgetName.values().forEach { widgetName ->
                appSize[widgetName.param] = "false"
                appSizeGa4[widgetName.paramForGA4] = "false"
            }

            appIds.forEach { appWidgetId ->
                // widgetの初期サイズ取得
                val iniLay = getInitialLayoutId(manager, appWidgetId)
                val widgetName = when (iniLay) {
                    R.layout.app_widget_2x2 -> WidgetName.SIZE_2X2
                    R.layout.app_widget_5x1 -> WidgetName.SIZE_5X1
                    R.layout.app_widget_5x2 -> WidgetName.SIZE_5X2
                    R.layout.app_widget_4x1 -> WidgetName.SIZE_4X1
                    R.layout.app_widget_4x2 -> WidgetName.SIZE_4X2
                    else -> null
                }
                widgetName ?: return@forEach
                appSize[widgetName.param] = "true"
                appSizeGa4[widgetName.paramForGA4] = "true"
            }
            // アクセス解析の設定
            AccessTotalUtil.setUserProperty(appSize, appSizeGa4)
        }
        /**
         * Each size carries an Int key and a GA4 property name; both maps given to setUserProperty
         * use these.
         */
        private enum class WidgetName(val param: Int, val paramForGA4: String) {
            SIZE_2X2(60, "active_widget_2x2"),
            SIZE_4X1(61, "active_widget_4x1_au"),
            SIZE_4X2(62, "active_widget_4x2"),
            SIZE_5X1(63, "active_widget_5x1"),
            SIZE_5X2(64, "active_widget_5x2"),
        }
        /**
         * Ten dots, matching the largest maxPage that updateFooter passes to updatePage.
         */
        private val pageResidList = arrayOf(
            R.id.page_dot1,
            R.id.page_dot2,
            R.id.page_dot3,
            R.id.page_dot4,
            R.id.page_dot5,
            R.id.page_dot6,
            R.id.page_dot7,
            R.id.page_dot8,
            R.id.page_dot9,
            R.id.page_dot10
        )

        /**
         * Seven label views, filled in order from the weekly chart values.
         */
        private val chartLabelResIdList = arrayOf(
            R.id.chart_label1,
            R.id.chart_label2,
            R.id.chart_label3,
            R.id.chart_label4,
            R.id.chart_label5,
            R.id.chart_label6,
            R.id.chart_label7
        )

        /**
         * Request code bases added to the widget ID, so each widget's swap and data-area intents
         * have their own codes.
         */
        private const val REQUEST_CODE_SWAP_BTN_BASE = 100 // 表示切り替えボタンを押されたときに使用
        private const val REQUEST_CODE_DATA_CAPACITY_TEXT_BASE = 200 // ウィジェットのデータ残量テキストを押されたときに使用
    }
}
