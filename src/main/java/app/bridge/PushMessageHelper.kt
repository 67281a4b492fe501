/*
 * Turns received push notification data into actions and API parameters. parsePushData flattens
 * the Bundle's "extras" JSON into a map with a fixed set of keys, and registerSerialId rejects
 * serial IDs already seen, using timestamps kept in AppPrefs and pruned on each call. openUrl
 * stores a notification's target in preferences for later navigation. openScreenUrl instead tries
 * an in-app click-through session on a background step and falls back to the external browser if
 * that throws. createPushParams and createPushParamsWithSetting wrap Base64-encoded JSON in a
 * "?ver=1.0&info=" query for the read-reaction and push-result APIs. The remaining predicates
 * classify URLs, results, error codes and the environment; isCommEnvironment also changes the
 * dedup window and how isValidPush validates.
 */
package app.bridge

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Base64
import app.auth2.AppVersionUtils
import app.navigation.OpoReceiveController
import app.prefs.AppPrefs
import app.sela.status.AppConstants
import app.sela.status.ErrorCodeType
import app.web.AppLog
import app.web.AppResources
import app.web.DateUtils
import com.lanretix.auuqcommon.util.ErrorReason
import app.web.JsonUtil
import app.web.TextUtils2
import com.google.firebase.messaging.RemoteMessage
import com.lanretix.android.kpp2lib.Kpp2LibClient
import com.lanretix.cs.main.AppLaunchController
import app.config.AppConfig
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.cs.common.apputil.MyauUtil
import app.web.ErrorResponse
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.cs.common.apputil.OpoUtil
import url.scheme.SchemeUrls
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * プッシュ通知メッセージ処理のユーティリティ機能を管理するコンポーネント
 * プッシュ通知のパース、URL処理、タイムスタンプ管理などの機能を提供します
 */
internal abstract class PushMessageHelper {
    companion object {
        // PushMessageHelper.kt - URL処理と重複チェック機能を管理するユーティリティクラス
        /**
         * 保存されたプッシュ通知URLを開く機能
         * URLを解決して遷移先スキームをプリファレンスに保存します
         *
         * @param urlData 開くURL文字列
         */
        fun openUrl(urlData: String) {
            // スキームURLからプライマリURLを取得
            val url = SchemeUrls.resolver.getPrimaryUrl(urlData)

            // 画面ID変換処理
            val convertedUrl = AppLaunchController.instance.convertScreenId(url)

            // The http prefix test runs first, so a URL starting with "http" is stored as the
            // external-browser scheme even if MyauUtil would also accept it as internal. Both of
            // the first two branches store the cleaned original urlData. Only the last branch uses
            // the resolved and converted url computed above.
            if (isHttpUrl(urlData)) {
                // HTTP/HTTPS URLの場合は外部ブラウザ用スキームとして保存
                AppPrefs.accessor.setNewUiExternalBrowserScheme(TextUtils2.helpers.cleanUrl(urlData))
            } else if (MyauUtil.isInternalBrowserUrl(urlData)) {
                // Webスキームの場合はアプリ内スキームとして保存
                AppPrefs.accessor.setNewUiAppScheme(TextUtils2.helpers.cleanUrl(urlData))
            } else {
                // その他の場合は変換後のURLをアプリ内スキームとして保存
                AppPrefs.accessor.setNewUiAppScheme(convertedUrl)
            }
        }
        /**
         * Process-wide value held in the companion object and not persisted, so it is null again
         * after a process restart.
         */
        private var LAST_URL: String? = null

        fun setLastUrl(url: String?) {
            LAST_URL = url
        }

        fun getLastUrl(): String? = LAST_URL
        /**
         * スクリーンURLを開く処理を実行する関数
         * 非同期でクリックスルーアクションを実行し、その後外部ブラウザでURLを開きます
         *
         * @param urlData 開くスクリーンURL
         * @param context アプリケーションコンテキスト
         * @param callback 外部ブラウザ起動後のコールバック
         */
        fun openScreenUrl(urlData: String, context: Context, callback: () -> Unit) {
            // failed is written in the async block and read in the post block, so the fallback
            // relies on the post block seeing the async result. The callback is reached only
            // through the fallback: when openInAppSession finishes without throwing, callback is
            // never invoked.
            var failed = false
            AppVersionUtils.utils.runAsyncWithPost(
                async = {
                    failed = runCatching { openInAppSession(urlData, context) }.isFailure
                },
                post = {
                    if (failed) openInBrowserFallback(urlData, callback)
                }
            )
        }
        /**
         * アプリ内セッションでURLを開く
         * クリックスルーアクションを生成して実行します
         *
         * @param urlData 開くスクリーンURL
         * @param context アプリケーションコンテキスト
         */
        private fun openInAppSession(urlData: String, context: Context) {
            val controller = OpoReceiveController
            val action = controller.createClickThroughAction(
                urlData,
                controller.delegator(),
                context
            )
            // A null action is not treated as a failure: nothing runs, and openScreenUrl takes no
            // browser fallback.
            if (action != null) {
                // The controller is registered as an observer before action() runs, so it receives
                // store changes made during the action.
                action.store.addObserver(controller)
                action.action()
            }
        }

        /**
         * 外部ブラウザでURLを開く
         *
         * @param urlData 開くスクリーンURL
         * @param callback 処理完了後のコールバック
         */
        fun openInBrowserFallback(urlData: String, callback: () -> Unit) {
            // The browser launch result is ignored. The preferences are cleared and the callback
            // runs whether or not the browser opened.
            ExternalBrowserLauncher.openExternalBrowser(
                context = AppResources.getContext(),
                url = TextUtils2.helpers.cleanUrl(urlData)
            )

            // プリファレンスクリア
            AppPrefs.accessor.clearNewUiAppScheme()
            AppPrefs.accessor.setIntentScheme("")
            callback.invoke()
        }

        /**
         * タイムスタンプをマップに保存する
         */
        private fun storeTimestamp(serialId: String, map: HashMap<String, Any>) {
            // The whole map is written back, including the pruning done by the caller, so saving a
            // new ID also persists the removal of old ones.
            map[serialId] = System.currentTimeMillis()
            AppPrefs.accessor.saveReceivedOpoKppSerialIdList(map)
        }

        /**
         * 24時間以上経過したKPPシリアルIDを破棄する処理です。
         */
        private fun pruneExpired(map: HashMap<String, Any>): HashMap<String, Any> {
            val result = HashMap<String, Any>()
            map.forEach { (k, v) ->
                val storedTime = (v as Number).toLong()
                // isExpired is true for entries still inside the window, and only those are
                // copied. The window is 100 ms under isCommEnvironment and 86,400,000 ms (24
                // hours) otherwise. Example: an ID stored 5,000 ms ago is kept normally but
                // dropped in the comm environment, while one stored 90,000,000 ms ago is dropped
                // in both.
                val isExpired = if (isCommEnvironment()) {
                    (System.currentTimeMillis() - storedTime) < 100 // 100ms
                } else {
                    (System.currentTimeMillis() - storedTime) < 86400000 // 24hour
                }

                if (isExpired) result[k] = v
            }
            return result
        }

        /**
         * 新しいシリアルIDを登録する
         * 重複チェックを行い、成功時はtrueを返します
         */
        fun registerSerialId(kppSerialId: String): Boolean {
            val map = AppPrefs.accessor.getReceivedOpoKppSerialIdList()
            val filteredMap = pruneExpired(map)
            AppLog.logMessage("24時間以上経過したKPPシリアルIDを破棄した後のシリアルIDリスト list: $filteredMap")
            // A duplicate returns false without saving, so the pruned map is not persisted until a
            // new ID is registered. Example: registering the same ID twice within 24 hours gives
            // true, then false.
            return if (filteredMap.containsKey(kppSerialId)) {
                false  // 重複
            } else {
                storeTimestamp(kppSerialId, filteredMap)
                true  // 新規登録
            }
        }

        /**
         * HTTP/HTTPS URLかどうかを判定する
         */
        fun isHttpUrl(url: String): Boolean = when {
            // Any string beginning with "http" matches, including "https". Only this raw prefix is
            // checked: case, "://" and the host are not examined.
            url.startsWith("http") -> true
            url.startsWith("https") -> true
            else -> false
        }

        /**
         * myauaplcall:// のカスタムスキームかどうかを判定する
         */
        private fun isMyauaplCall(url: String): Boolean {
            // A case-sensitive prefix test, so the scheme must be written exactly as shown.
            return url.startsWith("myauaplcall://")
        }

        /**
         * テスト用プッシュデータ01を生成する
         * 外部ブラウザ開閉テスト用
         */
        fun buildTestData01(): HashMap<String, String> {
            // Returns a fixed payload with the same seven keys that parsePushData produces, so it
            // can be fed to the same handling code. This one targets an http URL.
            return HashMap<String, String>().apply {
                put("a", "Test01")
                put("b", "OPOテスト 外部ブラウザ タイトル")
                put("c", "OPOテスト 外部ブラウザ 本文")
                put("d", "https://portal.example/seikyu/syoukai?agdt=1")
                put("e", "Test03")
                put("g", "OPOテスト 外部ブラウザ フリー")
                put("KPPSerialID", "Test01")
            }
        }

        /**
         * テスト用プッシュデータ02を生成する
         * 内部ブラウザ開閉テスト用
         */
        fun buildTestData02(): HashMap<String, String> {
            // Same key layout as buildTestData01, but the "d" value uses the custom scheme
            // carrying a url query parameter.
            return HashMap<String, String>().apply {
                put("a", "Test02")
                put("b", "OPOテスト 内部ブラウザ タイトル")
                put("c", "OPOテスト 内部ブラウザ 本文")
                put("d", "myauaplcall://?url=https://portal.example/seikyu/syoukai?agdt=1")
                put("e", "Test03")
                put("g", "OPOテスト 内部ブラウザ フリー")
                put("KPPSerialID", "Test02")
            }
        }

        /**
         * テスト用プッシュデータ03を生成する
         * アプリ内遷移テスト用
         */
        fun buildTestData03(): HashMap<String, String> {
            // Same key layout, with a "d" value that uses the custom scheme and carries a "p"
            // query parameter instead of a url.
            return HashMap<String, String>().apply {
                put("a", "Test03")
                put("b", "OPOテスト アプリ内遷移 タイトル")
                put("c", "OPOテスト アプリ内遷移 本文")
                put("d", "myauaplcall://?p=MAV007001")
                put("e", "Test03")
                put("g", "OPOテスト アプリ内遷移 フリー")
                put("KPPSerialID", "Test03")
            }
        }

        /**
         * プッシュ通知Bundleからプッシュ通知データを取得する関数
         * extrasキーからJSON文字列を取得し、解析してデータを構築します
         *
         * @param opoPushData プッシュ通知データを含むBundle
         * @return 解析されたプッシュデータのHashMap
         */
        fun parsePushData(opoPushData: Bundle): HashMap<String, String> {
            val pushDataTable = HashMap<String, String>()

            // A missing "extras" entry becomes an empty string. If parseToMap returns null, an
            // empty map is used, so absent data leads to empty values.
            val extraDataString = opoPushData.getString("extras") ?: ""

            val jsonGatherData =
                JsonUtil.parseToMap(extraDataString) ?: HashMap<String, Any>()

            // A missing or non-String value becomes "", so the returned map holds all seven keys
            // with non-null String values.
            val paramDA = jsonGatherData["a"] as? String ?: ""
            val paramDB = jsonGatherData["b"] as? String ?: ""
            val paramDC = jsonGatherData["c"] as? String ?: ""
            val paramDD = jsonGatherData["d"] as? String ?: ""
            val paramDE = jsonGatherData["e"] as? String ?: ""
            val paramDG = jsonGatherData["g"] as? String ?: ""
            val kppSerialId = jsonGatherData["KPPSerialID"] as? String ?: ""

            pushDataTable["a"] = paramDA
            pushDataTable["b"] = paramDB
            pushDataTable["c"] = paramDC
            pushDataTable["d"] = paramDD
            pushDataTable["e"] = paramDE
            pushDataTable["g"] = paramDG
            pushDataTable["KPPSerialID"] = kppSerialId

            return pushDataTable
        }

        /**
         * カスタムスキームURLから遷移先URLを解決する
         * myauaplcall:// スキームの場合はURLパラメータを抽出
         */
        fun resolveUrl(url: String): String {
            val isCustomScheme = isMyauaplCall(url)
            // A URL without the custom scheme yields an empty string, which callers get as no
            // destination.
            return if (isCustomScheme) {
                val destinationUrl = SchemeUrls.resolver.getUrlForScheme(
                    TextUtils2.helpers.cleanUrl(
                        url
                    )
                )
                // If the resolver gives a blank destination, the cleaned original URL is returned
                // instead.
                destinationUrl.ifBlank { TextUtils2.helpers.cleanUrl(url) }
            } else {
                ""
            }
        }

        /**
         * プッシュ通知リクエストパラメータを構築する関数
         * プッシュ受信結果APIのリクエストパラメータを生成します
         *
         * @param opoPushId プッシュID
         * @param paramString 指定時はそのままパラメータ文字列として使用
         * @param isDoubleLogin trueの場合push_settingをtrueにするフラグ
         * @return リクエストパラメータのHashMap
         */
        fun createPushParamsWithSetting(opoPushId: String, paramString: String? = null, isDoubleLogin: Boolean = false): HashMap<String, Any> {
            val map = hashMapOf<String, Any>()
            map["a"] = opoPushId
            // A non-null paramString, even an empty one, returns early: the map then holds only
            // "a" and "paramString", with no "retryCount".
            paramString?.let {
                map["paramString"] = paramString
                return map
            }
            // Freshly built requests start with retryCount 0.
            map["retryCount"] = 0
            map["paramString"] = buildPushResultQuery(opoPushId, isDoubleLogin)
            return map
        }

        /**
         * プッシュ受信結果APIのinfoパラメータ文字列を生成します
         *
         * @param serialId プッシュID
         * @param isDoubleLogin trueの場合push_settingをtrueにするフラグ
         * @return クエリ文字列
         */
        private fun buildPushResultQuery(serialId: String, isDoubleLogin: Boolean = false): String {
            val rootPayload = JSONObject()
            val resultArray = JSONArray()
            val resultObject = JSONObject()
            // push_setting is "true" when isDoubleLogin is set or the cached news flag equals "1";
            // otherwise it is "false".
            val settingValue = when {
                // フラグ指定時、またはキャッシュ値が"1"の場合
                (isDoubleLogin || IFDataProvider.getNewsReceiveFlg() == "1") -> "true"
                else -> "false"
            }
            // All values are JSON strings, not booleans. Resulting shape:
            // {"push_result":[{"push_ID":..., "receive_time":..., "content_pull":"false",
            // "push_setting":...}]}.
            with(resultObject) {
                put("push_ID", serialId)
                put(
                    "receive_time",
                    DateUtils.formatter.format2(
                        "yyyyMMddHHmmss"
                    )
                )
                put("content_pull", "false")
                put("push_setting", settingValue)
            }
            resultArray.put(resultObject)
            rootPayload.put("push_result", resultArray)

            // UTF-8バイト列に変換し、APIレベルに応じた方法でBase64エンコード
            val byteArray = rootPayload.toString().toByteArray(Charsets.UTF_8)
            // java.util.Base64's basic encoder emits no line breaks, nor does android.util.Base64
            // with NO_WRAP.
            val base64Payload = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // java.util.Base64 exists only from API 26 (O), hence the branch. Both branches
                // use the standard alphabet, so the query does not depend on the API level.
                java.util.Base64.getEncoder().encodeToString(byteArray)
            } else {
                Base64.encodeToString(byteArray, Base64.NO_WRAP)
            }
            // The result is "?ver=1.0&info=" followed by the encoded JSON, and it is stored as
            // paramString.
            return "?ver=1.0&info=" + base64Payload
        }

        /**
         * プッシュ通知リクエストパラメータを構築する関数
         * 既読報告APIのリクエストパラメータを生成します
         *
         * @param opoPushId プッシュID
         * @param paramString 指定時はそのままパラメータ文字列として使用
         * @return リクエストパラメータのHashMap
         */
        fun createPushParams(opoPushId: String, paramString: String? = null): HashMap<String, Any> {
            val map = hashMapOf<String, Any>()
            map["a"] = opoPushId
            // Same early return as in createPushParamsWithSetting: a supplied paramString leaves
            // out retryCount and skips building the payload.
            paramString?.let {
                map["paramString"] = paramString
                return map
            }
            map["retryCount"] = 0
            map["paramString"] = buildReactionParam(opoPushId)
            return map
        }

        /**
         * 既読報告APIパラメータ変換ロジック
         * 送信するパラメータを加工します
         *
         * @param opoPushId プッシュID
         * @return クエリ文字列
         */
        fun buildReactionParam(opoPushId: String): String {
            val rootPayload = JSONObject()
            val contentArray = JSONArray()
            val contentPayload = JSONObject()
            with(contentPayload) {
                put("push_ID", opoPushId)
                // reaction is the string "true", not a JSON boolean, and CT_time is whatever
                // DateUtils returns as the current milliseconds.
                put("reaction", true.toString())
                put("CT_time", DateUtils.formatter.getCurrentTimeMillis())
            }
            contentArray.put(contentPayload)
            // Resulting shape: {"CT_result":[{"push_ID":..., "reaction":"true", "CT_time":...}]}.
            rootPayload.put("CT_result", contentArray)

            val encodeElement = rootPayload.toString()
            // UTF-8バイト列に変換し、APIレベルに応じた方法でBase64エンコード
            val byteArray = encodeElement.toByteArray(Charsets.UTF_8)
            // Same encoding and query prefix as buildPushResultQuery, so both APIs receive
            // parameters in one format.
            val base64Payload = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                java.util.Base64.getEncoder().encodeToString(byteArray)
            } else {
                Base64.encodeToString(byteArray, Base64.NO_WRAP)
            }
            return "?ver=1.0&info=" + base64Payload
        }

        /**
         * 結果が"success"かを判定する関数
         */
        fun isSuccessResult(result: String?): Boolean {
            // Exact, case-sensitive match: null or any other text, such as "Success", gives false.
            val resultValue = result ?: return false
            return when {
                (resultValue == "success") -> true
                else -> false
            }
        }

        fun getSettingValue(): Int {
            val settingValue = OpoUtil.createToNotificationId()
            return settingValue
        }

        /**
         * エラーコードが指定されたコードのいずれかかチェックする関数
         */
        fun isSpecificErrorCode(errorCode: String?): Boolean {
            // Only these two codes match; null and every other value give false.
            return errorCode == "1001" || errorCode == "1002"
        }

        /**
         * プッシュ通知データの妥当性を検証する関数
         * KPPライブラリを使用してプッシュデータの整合性をチェックします
         *
         * @param remoteMessage 検証対象のプッシュ通知データ
         * @return データが有効な場合はtrue、無効な場合はfalse
         */
        @Throws(JSONException::class)
        fun isValidPush(remoteMessage: RemoteMessage): Boolean {
            //テスト環境判定
            if (isCommEnvironment()) {
                // In the comm environment only the presence of "extras" is checked, and the KPP
                // library validation below is skipped.
                val extraDataString = remoteMessage.data["extras"]
                if (extraDataString == null) {
                    AppLog.logMessage("OPOのペイロードが取得できないため処理しない")
                    return false
                }
                return true
            }
            // Otherwise the whole data map is passed to Kpp2LibClient.validatePush, and its result
            // decides validity.
            val kpp2LibClient = Kpp2LibClient.Factory.getInstance(AppResources.getContext())
            val dataMap = remoteMessage.data
            if (!kpp2LibClient.validatePush(dataMap)) {
                return false
            }
            return true
        }

        /**
         * 本番環境かどうかを判定する関数
         * ビルドタイプやアプリ種別、サービスチャネルをもとに本番環境を判定します
         *
         * @return 本番環境の場合はtrue、それ以外の場合はfalse
         */
        fun isProduction(): Boolean {
            if("release" == "release"){
                return true
            }
            if("shoyoGoogle".equals("crB",ignoreCase = true)){
                return true
            }
            return (MyauUtil.getASTILibConnectionServerType() == AppConst.AstServerType.K1)
        }

        fun isCommEnvironment(): Boolean {
            val channel = MyauUtil.getASTILibConnectionServerType()
            // All three conditions must hold. When true, pruneExpired uses the 100 ms window and
            // isValidPush only checks that the payload is present.
            return AppConfig.isDebug() && "shoyoGoogle".contains("local") && channel == AppConst.AstServerType.COMM
        }

        /**
         * URLにmyauaplParam_opoIdパラメータが含まれるかを判定する関数
         *
         * @param url 判定対象のURL
         * @return myauaplParam_opoIdパラメータを含む場合はtrue、含まない場合はfalse
         */
        fun hasOpoIdParam(url: String): Boolean {
            // Only the presence of the key counts; its value, even an empty one, is ignored.
            return AppVersionUtils.utils.parseQuery(url, false).keys
                .contains("myauaplParam_opoId")
        }

        /**
         * リトライ可能なエラーかを判定する関数
         * システムエラー、インターネット未接続、408、アクセストークン無効の場合はfalseを返します
         */
        fun isRetryableError(result: ErrorResponse?, errorCode: String): Boolean {
            // With neither a response nor an error code there is nothing to classify, so the error
            // is treated as not retryable.
            if (result == null && errorCode.isBlank()) {
                return false
            }

            // An error is retryable only when it is none of these: the system error code, no
            // internet connection or HTTP 408, or an invalid access token. Example: a non-blank,
            // non-system code with a null result gives true, while a blank code with reason
            // STATUS_408 gives false.
            val isSystemError = errorCode == ErrorCodeType.SYSTEM_ERROR.code
            val isNetworkError = result?.reason == ErrorReason.NOT_CONNECTED_TO_INTERNET
                || result?.reason == ErrorReason.STATUS_408
            val isAuthError = result?.reason == ErrorReason.INVALID_OPO_ACCESSTOKEN

            if (!isSystemError && !isNetworkError && !isAuthError) {
                return true
            }

            return false
        }
    }
}
