/*
 * Routes app analytics calls to three back ends held in one companion object: a GAP wrapper,
 * Firebase and Repro. It also uses an AccessTotal object that supplies screen names, titles and
 * other app-specific values. Page views enter through trackPage(title, ...), which maps the title
 * through screenNameToTrack and sends it to all three back ends. Events enter through
 * trackPage(title, eventAction, ...), which trims and tags the action, turns it into a one-entry
 * map, and hands it to a private trackPage that sends one GAP event, one Firebase event per map
 * entry and an optional Repro event. The wrappers are created once, when the companion is first
 * touched, and every call shares them.
 */
package com.lanretix.auuqcommon.apputil

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.CommonAccessTotalConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.devfunction.DevFunctionUtil
import com.lanretix.auuqcommon.flux.base.BaseAction
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.manager.protocol.AccessTotal
import com.lanretix.auuqcommon.manager.protocol.FirebaseFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.GoogleAnalyticsFrameworkWrapper
import com.lanretix.auuqcommon.manager.protocol.ReproFrameworkWrapper
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.util.StringUtil
import com.lanretix.auuqcommon.util.log

/**
 * Holds no instance state; every member lives in the companion, so callers use it statically.
 */
class AccessTotalUtil {
    companion object {
        /**
         * Each of these four values is built once by the access-total factory when the companion
         * initializes, and all methods below share it. Calls to FactoryManager after that point do
         * not change them.
         */
        val accessTotal: AccessTotal = FactoryManager.getAccessTotalFactory().createAccessTotal()
        val reproWrapper: ReproFrameworkWrapper = FactoryManager.getAccessTotalFactory().createReproWrapper()
        val firebaseWrapper: FirebaseFrameworkWrapper = FactoryManager.getAccessTotalFactory().createFirebaseWrapper()
        val gapWrapper: GoogleAnalyticsFrameworkWrapper = FactoryManager.getAccessTotalFactory().createGoogleAnalyticsWrapper()
        /**
         * This is a getter, not a stored value, so accessTotal is asked for the caller text again
         * on every GAP call that passes it.
         */
        private val callerLogText
            get() = accessTotal.getCallerLogText()

        /**
         * GAPとrepro・firebaseへのtrack
         */
        fun trackPage(
            title: String,
            customDimensionParams: Map<Int, String>? = null,
            trackingId: String? = null,
            activity: Activity? = null,
            customDimensionParamsForGA4: Map<String, String>? = null,
            userPropertyParamsForGa4: Map<String, String>? = null
        ) {
            // An empty title sends nothing to any back end. A non-null result from
            // screenNameToTrack replaces the raw title, and that one finalTitle goes to GAP,
            // Firebase and Repro so the three report the same name.
            if(title.isNotEmpty()){
                val finalTitle = accessTotal.screenNameToTrack(title) ?: title
                gapWrapper.trackPage(finalTitle, customDimensionParams, trackingId, activity, callerLogText)
                trackPageByFirebase(finalTitle, activity, customDimensionParamsForGA4, userPropertyParamsForGa4)
                reproTrackViewContent(finalTitle)
            }
        }

        /**
         * Builds the Firebase bundle for a page view. GA4 dimension values longer than 100
         * characters are cut to their first 99; shorter ones pass unchanged. A non-empty
         * user-property map is sent to Firebase before the page is logged.
         */
        private fun trackPageByFirebase(
            titleWithSuffix: String,
            activity: Activity?,
            customDimensionParamsForGA4: Map<String, String>? = null,
            userPropertyParamsForGa4: Map<String, String>? = null
        ) {
            val bundle = Bundle()
            log("customDimensionPrameters: $customDimensionParamsForGA4")
            customDimensionParamsForGA4?.forEach { (key: String, value1: String) ->
                if (value1.length > 100) {
                    val value2 = value1.substring(0, 99)
                    bundle.putString(key, value2)
                } else {
                    bundle.putString(key, value1)
                }
            }
            if (!userPropertyParamsForGa4.isNullOrEmpty()) {
                setUserProperty(userPropertyParamsForGa4)
            }
            firebaseWrapper.trackPage(titleWithSuffix, activity, bundle)
        }


        /**
         * Repro receives only the name; no parameters travel with it.
         */
        private fun reproTrackViewContent(contentId: String) {
            log("Repro contentId: $contentId")
            reproWrapper.track(contentId)
        }

        /**
         * Each entry maps a profile key to a map holding a "param" value and a "dataType" of
         * double, int or date; any other type sends the raw string. Entries with an empty key are
         * skipped. A missing param, or one that parses to null, reaches an elvis return that ends
         * the whole method. For example, with entries A (int "5"), B (int "x") and C visited in
         * that order, only A is set.
         */
        fun setReproUserProfile(dict: Map<String, Map<String, String>>) {
            for ((key, value1) in dict.entries) {
                if (key.isEmpty()) {
                    continue
                }
                val value = value1["param"]
                when (value1["dataType"]) {
                    "double" -> {
                        // return@let yields Unit, which is non-null, so the elvis return runs only
                        // when the parse itself produced null.
                        value?.toDoubleOrNull()?.let {
                            reproWrapper.setUserProfile(key, it)
                            return@let
                        } ?: return
                    }
                    "int" -> {
                        value?.toIntOrNull()?.let {
                            reproWrapper.setUserProfile(key, it)
                            return@let
                        } ?: return
                    }
                    "date" -> {
                        value?.let {
                            DateUtil.toDate(it)?.let {
                                reproWrapper.setUserProfile(key, it)
                                return@let
                            } ?: return
                        } ?: return
                    }
                    else -> value?.let { reproWrapper.setUserProfile(key, it) } ?: return
                }
            }
        }

        /**
         * サーベイ用のトラッキングIDでtrack
         */
        fun trackPageForSurvey(
            title: String,
            params: Map<Int, String>? = null
        ) {
            // Passes the survey key as the trackingId of the page-view overload; activity and both
            // GA4 maps stay null.
            trackPage(title, params, env().googleAnalyticsAppKeyForSurvey)
        }

        /**
         * GAPのtrack関数
         * @param eventAction　イベント名
         * @param eventLabel ラベル名
         */
        fun trackPage(
            title: String,
            eventAction: String,
            eventLabel: String = "",
            type: AppConst.AccessTotalType = AppConst.AccessTotalType.NONE,
            customDimensionParams: HashMap<Int, String>? = null,
            customDimensionParamsForGA4: HashMap<String, String>? = null,
            userPropertyParamsForGa4: Map<String, String>? = null,
            trackingId: String = env().googleAnalyticsAppKey,
            reproEventName: String = ""
        ) {
            // 最大文字数について対応
            val eventAction = parseEventAction(eventAction, type)
            // The Repro name gets a limit of 180 instead of 90 and is tagged the same way as the
            // action. An empty name stays empty, so the private trackPage sends no Repro event.
            val reproEventName = if (reproEventName.isNotEmpty()) {
                parseEventAction(reproEventName, type, 180)
            } else {
                reproEventName
            }
            // Only the trimmed action is used from here on. getPageParameters turns it into a
            // one-entry map; for ERR the label is dropped and the action is stored under the
            // error-code key.
            trackPage(
                    title,
                    getPageParameters(eventAction, eventLabel, type),
                    customDimensionParams,
                    trackingId,
                    type,
                    customDimensionParamsForGA4,
                    userPropertyParamsForGa4,
                    reproEventName
            )
        }

        /**
         * Trims an action so that the action plus its type name fits maxLength, then tags it.
         * Example with CLICK and maxLength 90: cutLength is 90 - 5 = 85, so a 100-character action
         * becomes its first 85 characters, and "(CLICK)" is appended for 92 characters in total,
         * because the parentheses are not counted. With NONE the whole maxLength is kept and no
         * tag is added.
         */
        private fun parseEventAction(
            eventAction: String,
            type: AppConst.AccessTotalType = AppConst.AccessTotalType.NONE,
            maxLength: Int = 90
        ): String {
            var eventAction1 = eventAction
            // 欲しい文字数が最大文字数を越えている場合、文字数を合わせるようにする
            val cutLength = maxLength - (if (type == AppConst.AccessTotalType.NONE) "" else type.name)
                .length
            if (eventAction1.length >= cutLength) {
                eventAction1 = eventAction1.substring(0, cutLength)
            }
            // ERR also passes through addEventTypeName but comes back unchanged, since only IMP
            // and CLICK get a tag there.
            return if (type != AppConst.AccessTotalType.NONE) {
                addEventTypeName(eventAction1, type)
            } else {
                eventAction1
            }
        }

        /**
         * The type string must match an AccessTotalType constant name exactly; Enum.valueOf throws
         * IllegalArgumentException for any other string, including lowercase forms. The GA4 maps
         * and the Repro name keep their defaults, so this overload sends a GAP event and a
         * Firebase event without GA4 dimensions.
         */
        fun trackPage(
            title:String,
            eventAction:String,
            eventLabel:String = "",
            type:String = "NONE",
            customDimensionParams: HashMap<Int, String>? = null,
        ) {
            trackPage(
                title,
                eventAction,
                eventLabel,
                AppConst.AccessTotalType.valueOf(type),
                customDimensionParams,
                trackingId = env().googleAnalyticsAppKey
            )
        }

        /**
         * Firebaseへカスタムイベントを送信
         * @param eventName イベント名
         * @param customDimensionParamsForGA4 GA4用のカスタムディメンション
         * @param userPropertyParamsForGa4 GA4用のユーザプロパティ
         */
        fun trackCustomEventByFirebase(
            eventName:String,
            customDimensionParamsForGA4: HashMap<String, String>? = null,
            userPropertyParamsForGa4: Map<String, String>? = null,
        ) {
            // The event name travels as a parameter inside one fixed custom Firebase event; it is
            // not the Firebase event name itself. Dimension values are shortened by the same
            // over-100-to-99 rule used for page views.
            val bundle = Bundle()
            bundle.putString(CommonAccessTotalConst.FirebaseParameter.EVENT_NAME.rawValue,eventName)
            customDimensionParamsForGA4?.forEach { (key: String, value1: String) ->
                if (value1.length > 100) {
                    val value2 = value1.substring(0, 99)
                    bundle.putString(key, value2)
                } else {
                    bundle.putString(key, value1)
                }
            }
            if (!userPropertyParamsForGa4.isNullOrEmpty()) {
                setUserProperty(userPropertyParamsForGa4)
            }
            firebaseWrapper.logEvent(CommonAccessTotalConst.FirebaseEvent.CUSTOM, bundle)
        }
        /**
         *
         * @param title 保存する時のページ名
         * @param pageParameters イベント名、ラベル名のMap
         * @param customDimensionParams 送信情報
         * @param trackingId トラッキングID
         * @param type アクセス解析のタイプ(IMP,CLICK,ERR)
         * @param customDimensionParamsForGA4 ユーザ側の情報
         * @param userPropertyParamsForGa4 ユーザ端末の情報
         */
        private fun trackPage(
            title: String,
            pageParameters: Map<String, String>,
            customDimensionParams: Map<Int, String>? = null,
            trackingId: String = env().googleAnalyticsAppKey,
            type: AppConst.AccessTotalType = AppConst.AccessTotalType.NONE,
            customDimensionParamsForGA4: Map<String, String>? = null,
            userPropertyParamsForGa4: Map<String, String>? = null,
            reproEventName: String = ""
        ) {
            // Each call sends one GAP event carrying the whole map, then one Firebase
            // select-content event per map entry, with the key as action and the value as label. A
            // Repro event follows only when a name was given. Maps from getPageParameters hold
            // exactly one entry, so normally one Firebase event is logged.
            val finalTitle = accessTotal.screenNameToTrack(title) ?: title
            // GAP
            gapWrapper.trackEvent(finalTitle, pageParameters, customDimensionParams, trackingId,callerLogText)
            // firebase
            for (eventAction in pageParameters.keys) {
                // This satisfies the nullable map lookup; a key taken from the same map's key set
                // normally finds its value.
                val eventLabel = pageParameters[eventAction] ?: continue
                trackPageByFirebase(finalTitle, eventAction, eventLabel, customDimensionParamsForGA4, userPropertyParamsForGa4)
            }
            // Repro
            if (reproEventName.isNotEmpty()) {
                reproTrackViewContent(reproEventName)
            }
        }

        private fun trackPageByFirebase(
            eventCategory: String,
            eventAction: String,
            eventLabel: String,
            customDimensionParamsForGA4: Map<String, String>?,
            userPropertyParamsForGa4: Map<String, String>?,
        ) {
            // eventCategory receives the mapped screen name from the private trackPage, not a
            // category chosen by the caller.
            val bundle = Bundle()
            customDimensionParamsForGA4?.forEach { (key: String, value1: String) ->
                if (value1.length > 100) {
                    val value2 = value1.substring(0, 99)
                    bundle.putString(key, value2)
                } else {
                    bundle.putString(key, value1)
                }
            }
            if (!userPropertyParamsForGa4.isNullOrEmpty()) {
                setUserProperty(userPropertyParamsForGa4)
            }
            // In dev-resource builds, when the stored flag shouldStartEventLog is a String that
            // String.toBoolean reads as true (case-insensitive "true"), the category, action and
            // label are also saved to the dev access-event log. The flag is read on every event,
            // and a non-String value counts as off.
            if(CommonUtil.isUseDevResource()) {
                val shouldStartEventLog = CommonDataProvider.getValueForKey("shouldStartEventLog") as? String
                if(shouldStartEventLog?.toBoolean() == true) {
                    val data = DevFunctionUtil.parseAccessEventLog(
                        protocol = "GA4",
                        params = hashMapOf(
                            "eventCategory" to eventCategory,
                            "eventAction" to eventAction,
                            "eventLabel" to eventLabel
                        )
                    )
                    DevDataProvider.saveAccessEventLog(data)
                }
            }
            // These fixed keys are written after the GA4 dimensions, so they overwrite any
            // dimension entry that uses the same key in the bundle.
            bundle.putString(CommonAccessTotalConst.FirebaseParameter.EVENT_CATEGORY.rawValue,eventCategory)
            bundle.putString(CommonAccessTotalConst.FirebaseParameter.EVENT_ACTION.rawValue,eventAction)
            bundle.putString(CommonAccessTotalConst.FirebaseParameter.EVENT_LABEL.rawValue,eventLabel)
            firebaseWrapper.logEvent(CommonAccessTotalConst.FirebaseEvent.SELECT_CONTENT, bundle)
        }

        fun trackSpeed(
            timingCategory: String,
            timingInterval: Long,
            timingName: String,
            timingLabel: String = ""
        ) {
        }

        /**
         * Both category helpers only put a fixed label and an underscore before the screen name;
         * no lookup or trimming happens.
         */
        fun getScreenCategory(screenName: String): String {
            return "画面_" + screenName
        }

        fun getElementCategory(screenName: String): String {
            return "要素_" + screenName
        }

        /**
         * When the action carries a non-zero appStartProcessId, the event gets a numeric prefix
         * equal to that id plus a fixed offset for the step. Example: id 100 with "store_" gives
         * offset 3 and "103.store_", and the final result is "103.store__" followed by the type
         * and action name. Unknown events get offset 0, so the prefix is the bare id.
         */
        fun getElementVariable(event: String, action: BaseAction): String {
            var event = event
            if (action.appStartProcessId != 0) {
                val offset = when (event) {
                    "action" -> 1
                    "store_" -> 3
                    "parse_" -> 5
                    "stored" -> 7
                    else -> 0
                }
                val id: Int = action.appStartProcessId + offset
                event = "$id.$event"
            }
            return getElementVariable(event, action.type.name, action.actionName.toString())
        }

        /**
         * Joins the parts with underscores; for example ("action", "FETCH", "Home") gives
         * "action_FETCH_Home".
         */
        fun getElementVariable(
            event: String,
            type: String,
            name: String
        ): String {
            return event + "_" + type + "_" + name
        }

        fun addSyncWord(
            isSync: Boolean,
            url: String
        ): String {
            // The label put before the URL depends only on isSync; the URL itself is kept
            // unchanged.
            return if (isSync) {
                "同期_$url"
            } else {
                "非同期_$url"
            }
        }

        fun getAppStartType(context: Context): String {
            return accessTotal.getAppStartType(context)
        }

        /**
         * Appends "(TYPE)" for IMP and CLICK only. Without "|||" the tag goes at the end, so "Buy"
         * becomes "Buy(CLICK)". With "|||" the text is split and rebuilt with each non-empty part
         * followed by "|||", and the tag goes only after the part at index 0: "Buy|||Top" becomes
         * "Buy(CLICK)|||Top|||". Empty parts still advance the index, so "|||Top" becomes "Top|||"
         * with no tag.
         */
        private fun addEventTypeName(eventName: String, type: AppConst.AccessTotalType): String {
            var eventName = eventName
            when (type) {
                AppConst.AccessTotalType.IMP,
                AppConst.AccessTotalType.CLICK -> {
                    if (eventName.indexOf("|||") == -1) {
                        eventName += "($type)"
                    } else {
                        var index = 0
                        val eventNames: List<String> = eventName.split("|||")
                        eventName = ""
                        for (str in eventNames) {
                            if (str != "") {
                                eventName += str
                                if (index == 0) {
                                    eventName += "($type)"
                                }
                                eventName += "|||"
                            }
                            index++
                        }
                    }
                }
                else -> {}
            }
            return eventName
        }

        /**
         * Sets the Firebase user ID through the wrapper, then logs a login event whose ID
         * parameter is a fixed literal rather than a per-user value.
         */
        fun sendTenzinInfo() {
            //set user id in firebase.
            firebaseWrapper.setUserID()
            val bundle = Bundle()
            bundle.putString(CommonAccessTotalConst.FirebaseParameter.ID.rawValue,"au ID")
            //auID-login event
            firebaseWrapper.logEvent(CommonAccessTotalConst.FirebaseEvent.LOGIN, bundle)
        }

        fun sendScaleOutAnalytics(url: String) {
            // The request is delegated to accessTotal first; the log line is written only after
            // that call returns.
            accessTotal.sendScaleOutAnalytics(url)
            log("分析機能用URL:${url}へリクエスト", "ScaleOut_Analytics_Url")
        }

        private fun getPageParameters(
            eventAction: String,
            eventLabel: String,
            type: AppConst.AccessTotalType
        ): Map<String, String> {
            // A LinkedHashMap keeps insertion order, and the map always ends up with exactly one
            // entry. For ERR it is {error-code key: action} and eventLabel is ignored; for every
            // other type it is {action: label}.
            val map = LinkedHashMap<String, String>()
            if (type == AppConst.AccessTotalType.ERR) {
                map["エラーコード"] = eventAction
            } else {
                map[eventAction] = eventLabel
            }
            return map
        }

        /**
         * This getter asks the GAP wrapper on every read; nothing is cached here.
         */
        val gaClientId: String
            get() = gapWrapper.getGaClientId()

        fun getAppInstanceId(completion: (String) -> Unit) {
            // A null instance ID from Firebase reaches the completion as an empty string, so the
            // callback never receives null.
            firebaseWrapper.getAppInstanceId { completion(it ?: "") }
        }

        /**
         * Reads the stored measurement management number; if it is empty, generates one and saves
         * it, so later calls return the stored value.
         */
        fun getMeasureMngNum(): String {
            var mngNum = CommonDataProvider.getMeasureManagementNum()
            if(mngNum.isEmpty()) {
                mngNum = genMeasureManageNum()
                CommonDataProvider.saveMeasureManagementNum(mngNum)
            }
            return mngNum
        }


        /**
         * Builds ten "letter-number" pairs for a through j. Each number is drawn from 1 to 20
         * inclusive (nextInt(20) gives 0..19, plus 1), for example "a-7,b-20,c-1,...,j-13". A new
         * Random is created for each letter.
         */
        private fun genMeasureManageNum():String {
            val letters = "a,b,c,d,e,f,g,h,i,j"
            val list: ArrayList<String> = ArrayList()
            letters.split(",").forEach { it ->
                val idx = java.util.Random().nextInt(20) + 1
                list.add("${it}-${idx.toString()}")
            }
            return list.joinToString(",")
        }

        //Other
        val lastUpdateDt: String
            get() = accessTotal.getLastUpdateDt()

        /**
         * A null dict sends nothing. The action is the first non-empty value among the argument,
         * closeEventName, accessEventAction and text, in that order. The label comes from the
         * argument, or else from accessEventLabel. getValue reads the map, so non-String entries
         * count as empty.
         */
        fun callAccessTotal(
            title: String,
            dict: HashMap<String, Any?>?,
            argAccessEventAction: String = "",
            argAccessEventLabel: String = ""
        ) {
            var argAccessEventAction = argAccessEventAction
            var argAccessEventLabel = argAccessEventLabel
            if (dict == null) return
            // パラメタから取得する
            if (argAccessEventAction.isEmpty()) {
                val tmp =
                    getValue(dict, "closeEventName")
                if (tmp.isNotEmpty()) {
                    argAccessEventAction = tmp
                }
            }
            // closeEventNameが無ければ
            if (argAccessEventAction.isEmpty()) {
                val tmp = getValue(dict, "accessEventAction")
                if (tmp.isNotEmpty()) {
                    argAccessEventAction = tmp
                }
            }
            // accessEventActionも無ければtext
            if (argAccessEventAction.isEmpty()) {
                val tmp = getValue(dict, "text")
                if (tmp.isNotEmpty()) {
                    argAccessEventAction = tmp
                }
            }
            if (argAccessEventLabel.isEmpty()) {
                val tmp = getValue(dict, "accessEventLabel")
                if (tmp.isNotEmpty()) {
                    argAccessEventLabel = tmp
                }
            }
            // 「accessTotalingFlg」属性を取得
            val flg = getValue(dict, "accessTotalingFlg")
            // 「accessTotalingFlg」属性と「accessEventAction」もしくは「text」属性が存在した場合、アクセス集計を行う
            if ((StringUtil.isEmpty(flg) || flg == "true") && !StringUtil.isEmpty(argAccessEventAction)) {
                // Reached only when accessTotalingFlg is empty by StringUtil.isEmpty or is exactly
                // "true", and an action was found. Any other flag value, such as "false" or
                // "TRUE", only logs. Type NONE means no tag and the 90-character limit.
                trackPage(title, argAccessEventAction, argAccessEventLabel, AppConst.AccessTotalType.NONE)
            } else {
                log("なし", "GAPアクセス集計")
            }
        }

        /******************************************************
         * GAPとRepro
         */
        /**
         * アクセス集計イベント(GAP,Repro)を設定
         *
         * アクセス集計イベントの設定を行う。
         * 引数argAccessEventAction, argAccessEventLabelに値が設定されたらその値を前面に、
         * 設定されなかった場合は引数dictから取得する。
         * @param context FragmentActivityを継承したContext
         * @param dict 遷移先画面のパラメタ
         * @param argAccessEventAction アクセス集計イベントのEventAction
         * @param argAccessEventLabel アクセス集計イベントのEventLabel
         */
        fun callAccessTotal2(
            context: Context?, dict: HashMap<String, Any> = HashMap<String, Any>(),
            argAccessEventAction: String = "", argAccessEventLabel: String = ""
        ) {
            // A title exists only when context is a FragmentActivity and accessTotal returns a
            // non-null title for its current fragment; otherwise nothing is tracked. The cast
            // passes the same map under the nullable-value type that callAccessTotal takes.
            var title = ""
            if (context is FragmentActivity) {
                title = accessTotal.getPageViewTitle( AppUIUtil.getCurrentFragment(context) ) ?: ""
            }
            if (!StringUtil.isEmpty(title)) {
                callAccessTotal(
                    title,
                    dict as HashMap<String, Any?>?,
                    argAccessEventAction,
                    argAccessEventLabel
                )
            }
        }

        /**
         * 現在表示している指定しているActivity中のアクセス集計用のタイトルを取得
         */
        fun getAccessTotalScreenTitle(
            context: Context?
        ):String? {
            // Returns an empty string, not null, when context is not a FragmentActivity or no
            // title is found.
            var title = ""
            if (context is FragmentActivity) {
                title = accessTotal.getPageViewTitle(AppUIUtil.getCurrentFragment(context)) ?: ""
            }
            return title
        }
        /**
         * コンテンツタイトル+ハッシュ値を取得
         *
         * @param title タイトル
         * @param url   対応するURL
         * @return コンテンツタイトル名:"タイトル+ハッシュ値"
         */
        fun createWebViewAccessTotalName(title: String, url: String): String {
            // Falls back to the plain title when accessTotal returns null.
            return accessTotal.createWebViewAccessTotalName(title, url) ?: title
        }

        /**
         * 閉じるイベントの名前を割り当て
         *
         * @param title 現在画面のタイトル名
         * @param url   閉じる際に対応するURL
         * @return 閉じるイベント名:文字列
         */
        fun createWebViewAccessEventName(title: String, url: String): String {
            // Puts a fixed close prefix before the title, wraps the URL in full-width parentheses,
            // and keeps at most 90 characters; for example, a 120-character result is cut to its
            // first 90.
            var evtName = "閉じる_" + title + "（" + url + "）"
            if (evtName.length >= 90) { // 最大文字数に合わせるようにする
                evtName = evtName.substring(0, 90)
            }
            return evtName
        }

        /**
         * 該当のアクセス押下イベントにおいてWebViewの計測を行うかどうかを判定
         *
         * @param title アクセス押下イベントのactionName
         * @param eventAction 閉じる押下イベントのEventName
         * @return true:計測対象 / false:計測対象外
         */
        fun isWebViewAccessTotalTarget(title: String, eventAction: String): Boolean {
            // The general data entry is a comma-separated list of title:eventAction pairs. For
            // example, "Home:Close_Home" matches only title "Home" together with action
            // "Close_Home". The first matching pair returns true; if no pair matches, the result
            // is false.
            val targetList = ResourceManager.getGeneralData("WEBVIEW_ACCESS_TOTAL_LIST").split(",")
            for (s in targetList) {
                val set = s.split(":")
                if (set[0] == title && set[1] == eventAction) {
                    return true
                }
            }
            return false
        }

        /**
         * 必要に応じてログイン区分のサフィックスを付与する
         */
        fun addLoginKbnSuffixIfNeeded(title: String):String {
            return accessTotal.addLoginKbnSuffixIfNeeded(title)
        }

        /**
         * A missing key or a non-String value yields an empty string; String values are normalized
         * by replaceSpecialStringForCsXML before use.
         */
        private fun getValue(data: Map<String, *>, key: String): String {
            val obj = data[key]
            return if (obj != null && obj is String) {
                replaceSpecialStringForCsXML(obj)
            } else ""
        }

        private fun replaceSpecialStringForCsXML(str: String): String {
            // The order matters. Real CR and LF characters are removed first, and only then do the
            // ##n## and <br> markers become LF, so the only line breaks left are the ones the
            // markers request. "##n## " with its trailing space is replaced before "##n##", so
            // that space is removed too.
            return str.replace("\r", "")
                .replace("\n", "")
                .replace("##n## ", "\n")
                .replace("##n##", "\n")
                .replace("<br>", "\n")
                .replace("<BR>", "\n")
                .replace("<br/>", "\n")
                .replace("<BR/>", "\n")
        }

        /******************************************************
         * GAP or Firebase
         */

        /**
         * @param params GAP用のカスタムディメンション
         * @param paramsForGA4 GA4用のユーザプロパティ
         */
        fun setUserProperty(
            params: Map<Int, String>,
            paramsForGA4: Map<String,String>,
            trackingId: String = env().googleAnalyticsAppKey
        ) {
            //GAP
            gapWrapper.setUserScope(params, trackingId)
            // GAP receives the integer-keyed scope map first. Firebase then gets the GA4 map
            // through the one-argument private overload.
            setUserProperty(paramsForGA4)
        }

        fun setUserPropertyWithTrackEvent(
            params: Map<Int, String>,
            paramsForGA4: Map<String,String>,
            trackingId: String = env().googleAnalyticsAppKey
        ){
            // Sends a GAP-only CLICK event under the fixed home title so the dimensions in params
            // travel with it. The GA4 user properties are then set on their own, without any
            // Firebase event.
            setTrackEvent(
                title = "ホーム",
                eventAction = "汎用送信用イベント",
                eventLabel = "",
                type = AppConst.AccessTotalType.CLICK,
                params = params,
                trackingId = trackingId
            )
            setUserProperty(paramsForGA4)
        }

        /**
         * @param params GAP用のカスタムディメンション
         * @param customDimensionParamsForGA4 GA4用のカスタムディメンション
         * @param userPropertyParamsForGA4 GA4用のユーザプロパティ
         */
        fun setCustomDimension(
            params: Map<Int, String>?,
            customDimensionParamsForGA4: HashMap<String,String>?,
            userPropertyParamsForGA4: Map<String, String>?,
            trackingId: String = env().googleAnalyticsAppKey
        ){
            // This produces two GAP events: this one carries params, and the trackPage call below
            // sends the same action again without GAP dimensions while also logging the Firebase
            // event with the GA4 maps. The second call always uses the default app key, not
            // trackingId.
            setTrackEvent(
                title = "ホーム",
                eventAction = "汎用送信用イベント",
                eventLabel = "",
                type = AppConst.AccessTotalType.CLICK,
                params = params,
                trackingId = trackingId
            )
            trackPage(
                title = "ホーム",
                eventAction = "汎用送信用イベント",
                type = AppConst.AccessTotalType.CLICK,
                customDimensionParamsForGA4 = customDimensionParamsForGA4,
                userPropertyParamsForGa4 = userPropertyParamsForGA4,
                trackingId = env().googleAnalyticsAppKey
            )
        }

        private fun setTrackEvent(
            title: String,
            eventAction: String,
            eventLabel: String,
            type: AppConst.AccessTotalType,
            params: Map<Int, String>?,
            trackingId: String
        ) {

            // Repeats the GAP part of the event path, with the same screen-name mapping, trimming
            // and one-entry map, but makes no Firebase or Repro call.
            val screenName = accessTotal.screenNameToTrack(title) ?: title
            val finalEventAction = parseEventAction(eventAction, type)
            val pageParameters = getPageParameters(
                eventAction = finalEventAction,
                eventLabel = eventLabel,
                type = type
            )
            gapWrapper.trackEvent(screenName, pageParameters, params, trackingId, callerLogText)
        }

        /**
         * Single point where GA4 user properties reach Firebase; each method in this object that
         * accepts GA4 user properties sends them through here.
         */
        private fun setUserProperty(
           params:  Map<String,String>
        ) {
            firebaseWrapper.setUserProperty(params)
        }
    }
}
