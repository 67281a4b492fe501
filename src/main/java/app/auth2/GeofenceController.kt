/*
 * Base class for subclasses that turn geofence messaging on or off and that build and store
 * customer attribute data. enableGeofence and disableGeofence each pass a completion lambda to an
 * abstract messaging method. The stored status changes only when the subclass invokes that lambda:
 * it is rewritten in the JSON held by DevSettingsStore and set as an analytics user property.
 * sendAttributes reads, edits and saves the same stored JSON, so the status and attribute keys
 * live side by side in one document. The other helpers gate enabling on location permissions, look
 * up the hash, hand URLs to the browser and decide retries.
 */
package app.auth2

import android.Manifest
import android.content.Context
import android.os.Build
import app.bridge.ExternalBrowserLauncher
import app.web.ErrorResponse
import app.theme.SwitchState
import app.web.AppLog
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.util.ErrorReason
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.devfunction.DevSettingsStore

/**
 * SFMCのジオフェンス・属性データ連携の共通処理
 */

abstract class GeofenceController() {

    // データを受信した際の処理（サブクラスごとに異なる）
    abstract fun onDataReceived(target: String)


    // リセット時の処理（サブクラスごとに異なる）
    abstract fun onReset()


    /**
     * 保存済みJSONのジオフェンス状態を更新して保存する
     */
    private fun updateGeofenceStatus(jsonString: String, status: String) {
        // If the stored JSON cannot be parsed into a map, nothing is saved and the previous status
        // stays; sendAttributes instead starts from an empty map.
        val map = app.web.JsonUtil.parseToMap(jsonString) ?: return
        map[app.sela.status.StatusKey.LAST_GEOFENCE_STATUS.key()] = status
        val newJson = app.web.JsonUtil.toJsonString(map)
        // The whole parsed map is written back, so every other key already in the document is
        // kept.
        DevSettingsStore.saveJson(newJson)
    }

    /**
     * SFMC連携用のCustomerKeyと属性データを生成する
     */
    fun buildCustomerAttributes(
        context: Context,
        systemAuIdHashCode: String,
        customerFlgAcst: String,
        appName: String,
    ): Pair<String, MutableMap<String, String>>? {
        // The same hash serves as the contact key and as the AttributeCustomerHash value below.
        val contactKey: String = systemAuIdHashCode // SFMC のCustomerKey
        AppLog.log("[SFMC] systemAuIdHashCode = ${contactKey}")
        // An empty hash, which getSystemAuIdHashCode returns when the value is missing, yields
        // null instead of a pair.
        if (contactKey.isEmpty()) {
            // CustomerKeyが空の場合は属性データを生成しない
            return null
        }

        val appVersion: String = app.web.DeviceInfo.getAppVersionName(context)
        var appVersionBefore: String = appVersion
        // Example: in "3.1.0-stg" the '-' is at index 5, so "3.1.0" is stored; a name without '-'
        // is used unchanged.
        val index: Int = appVersionBefore.indexOf("-")

        // バージョン名の「-」以降を除く
        if (index != -1) {
            appVersionBefore = appVersionBefore.substring(0, index)
        }
        // These key names must match the ones sendAttributes reads; any key it cannot find is
        // saved there as an empty string.
        val atribute: MutableMap<String, String> = mutableMapOf(
            Pair("AttributeCustomerHash", systemAuIdHashCode),
            Pair("AttributeCustomerFlg", customerFlgAcst),
            Pair("AttributeAppVersion", appVersionBefore),
            Pair("AttributeAppName", appName)
        )
        // The first value is the contact key and the second is the attribute map, in the same
        // order as sendAttributes' parameters.
        return Pair<String, MutableMap<String, String>>(contactKey, atribute)
    }

    /**
     * Both callers pass this. The status is written to the stored JSON and, separately, as an
     * analytics user property.
     */
    private fun completeGeofenceOff(h: GeofenceController) {
        // Runs only when the subclass calls the lambda given to disableGeofenceMessaging, so the
        // OFF status follows the subclass's completion rather than the request.
        val jsonString: String = DevSettingsStore.storedJson
        h.updateGeofenceStatus(jsonString, "OFF")

        //ジオフェンス有効フラグをOFF
        AccessTotalUtil.firebaseWrapper.setUserProperty(mapOf("sfmc_geofence_status" to SwitchState.OFF.value()))
        AppLog.log("[SFMC] ジオフェンス無効化処理完了")
    }

    /**
     * ジオフェンス無効化処理
     */
    fun disableGeofence() {
        // The lambda captures this instance; nothing is stored until disableGeofenceMessaging
        // invokes it.
        disableGeofenceMessaging({ completeGeofenceOff(this) })
    }

    /**
     * Implementations must call onComplete for OFF to be recorded; if it is never called, neither
     * the stored JSON nor the user property changes.
     */
    protected abstract fun disableGeofenceMessaging(onComplete: () -> Unit)

    /**
     * The Boolean given to onComplete is only logged; the status becomes ON whatever its value.
     */
    protected abstract fun enableGeofenceMessaging(onComplete: (Boolean) -> Unit)

    private fun completeGeofenceOn(h: GeofenceController, result: Boolean) {
        val jsonString: String = DevSettingsStore.storedJson
        h.updateGeofenceStatus(jsonString, "ON")

        // ジオフェンス有効フラグをON
        AccessTotalUtil.firebaseWrapper.setUserProperty(mapOf("sfmc_geofence_status" to SwitchState.ON.value()))

        AppLog.log("[SFMC] ジオフェンス有効化処理完了 result=$result")
    }

    /**
     * ジオフェンス有効化処理
     */
    fun enableGeofence() {
        enableGeofenceMessaging({ result -> completeGeofenceOn(this, result) })
    }

    /**
     * 位置情報権限チェック
     *
     * 必要な位置情報の権限が取得済みの場合のみジオフェンスを有効化する。
     */
    fun checkLocationPermission(context: Context) {
        // FINE権限が未取得の場合は何もしない
        if (!PermissionHelper.isPermissionGranted(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            // Without fine location the method returns without enabling and without changing any
            // stored status.
            return
        }
        // Android 10以上でバックグラウンド位置情報権限が未取得の場合は何もしない
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && !PermissionHelper.isPermissionGranted(
                context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        ) {
            // On API 29 (Q) and later, background location is also required; on API 28 fine
            // location alone is enough to enable.
            return
        }
        // 必要な権限が全て取得済みの場合
        enableGeofence()
    }

    /**
     * systemAuIdHashCode取得処理
     */
    fun getSystemAuIdHashCode(): String {
        // LEMONADEのキャッシュJSONを取得
        val key: String = app.action.ActionType.LEMONADE.rawValue
        // Reads the cached data stored under the LEMONADE action key.
        val jsonString: String = IFDataProvider.getIFData(key)
        // JSON解析
        val jsonResult = app.web.JsonUtil.parseToResult(jsonString)
        val jsonHashMap: HashMap<*, *> = jsonResult.data as HashMap<*, *>
        // systemAuIdHashCodeを取得
        val data: HashMap<*, *>? = jsonHashMap.get("data") as? HashMap<*, *>
        // The hash is read from the nested "data" object; a missing object, a missing key or a
        // non-string value all give null here.
        val systemAuIdHashCode: String? =
            data?.get("systemAuIdHashCode") as? String
        // Null becomes an empty string, which buildCustomerAttributes treats as having no contact
        // key.
        if (systemAuIdHashCode == null) {
            return ""
        }
        return systemAuIdHashCode
    }

    /**
     * URLを外部ブラウザで開き、保存済みのスキーム情報をクリアしてコールバックを呼び出す
     */
    fun clearSessionAndInvoke(urlData: String, callback: () -> Unit){
        val context: Context = app.web.AppResources.getContext()
        // The browser receives the cleaned URL, not urlData itself.
        val encodedUrl: String = app.web.TextUtils2.helpers.cleanUrl(urlData)
        // 外部ブラウザ起動
        ExternalBrowserLauncher.openExternalBrowser(
            context,
            encodedUrl
        )
        // スキーム情報をクリアする
        app.prefs.AppPrefs.accessor.clearNewUiExternalBrowserScheme()
        app.prefs.AppPrefs.accessor.clearNewUiAppScheme()
        // The schemes are cleared only after the browser launch call, and the callback runs last.
        app.prefs.AppPrefs.accessor.setIntentScheme("")
        // 呼び出し元の終了処理
        callback.invoke()
    }

    /**
     * httpで始まるURLかどうかを判定する関数
     * true: httpで始まる
     * false: httpで始まらない
     *
     * @param url 判定対象のURL文字列
     * @return httpで始まる場合はtrue、そうでない場合はfalse
     */
    fun isHttpUrl(
        url: String,
    ): Boolean {
        // Any string starting with "http" passes this check, and that includes every "https" URL.
        if (url.startsWith("http")) {
            return true
        }
        if (url.startsWith("https")) {
            return true
        }
        return false
    }

    /**
     * リトライすべきエラーか判定する
     * @param result RequestErrorResult（ネットワーク通信処理エラー時のリザルト）
     * @param retryCount 現在のリトライ実行回数
     * @return true：リトライを実行する false：リトライを実行しない
     */
    fun shouldRetry(result: ErrorResponse?, retryCount: Int): Boolean{
        // Only the first attempt may retry: retryCount 0 with a 504 returns true, while retryCount
        // 1 returns false whatever the error.
        if (retryCount >= 1){
            return false
        }

        // A null result is never retried.
        if(result != null){
            // HTTPステータスが504の場合; アプリ側で設定したタイムアウト時間を超えた場合
            return result.reason == ErrorReason.STATUS_504
                    || result.reason == ErrorReason.APP_TIMEOUT
        }
        return false
    }

    /**
     * SFMC連携用の属性データを保存済みJSONに記録する
     */
    fun sendAttributes(contactKey: String, attributes: MutableMap<String, String>) {
        val jsonUti = app.web.JsonUtil
        val jsonString: String = DevSettingsStore.storedJson
        // Stored JSON that cannot be parsed becomes an empty map, so the saved document then holds
        // only the keys written below.
        val map: MutableMap<String, Any> =
            jsonUti.parseToMap(jsonString) ?: HashMap<String, Any>()
        val formatter = app.web.DateUtils.formatter
        // Every call stamps the current time, even when all attributes are empty.
        map[app.sela.status.StatusKey.SEND_TIME.key()] = formatter.formatNow()
        map[app.sela.status.StatusKey.CONTACT_KEY.key()] = contactKey
        // 属性が未設定の場合は空文字をセットする
        map[app.sela.status.StatusKey.ATTRIBUTE_CUSTOMER_HASH.key()] =
            attributes.get("AttributeCustomerHash") ?: ""
        map[app.sela.status.StatusKey.ATTRIBUTE_CUSTOMER_FLG.key()] =
            attributes.get("AttributeCustomerFlg") ?: ""
        map[app.sela.status.StatusKey.ATTRIBUTE_APP_VERSION.key()] =
            attributes.get("AttributeAppVersion") ?: ""
        map[app.sela.status.StatusKey.ATTRIBUTE_APP_NAME.key()] =
            attributes.get("AttributeAppName") ?: ""

        val newJson = jsonUti.toJsonString(map)
        // The stored JSON is overwritten, and any status key written by updateGeofenceStatus is
        // kept when the old JSON parsed.
        DevSettingsStore.saveJson(newJson)
    }
}
