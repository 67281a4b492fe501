/*
 * Developer-menu handlers, each called with the hosting FragmentActivity and often a
 * DevFunctionProtocol that supplies app-specific lists and callbacks. Most handlers write or clear
 * one stored value through DevDataProvider, Preference, AppPrefs, VersionDataProvider or
 * CommonDataProvider, then confirm with a Toast or an AlertDialog. Screens are pushed into
 * navigation_wrapper through showInNavigationWrapper. On/off developer settings are stored as the
 * strings "1" and "0" under fixed keys, and the reader functions use the same keys, so
 * isWelcomeMessageFirstOnly sees what doWelcomeMessageStateChange writes. Version downgrades store
 * "0" so that the next SettingDataUpdateAction treats the remote zip as newer, and doDlCdxZip
 * starts that action at once.
 */
package com.lanretix.auuqcommon.devfunction

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.logmodel.LogEntry
import app.prefs.AppPrefs
import app.responselog.ResponseLogListFragment
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PreferenceConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.DateDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.dao.Preference
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.devfunction.displayData.DisplayDataFragment
import com.lanretix.auuqcommon.setting.env
import com.lanretix.auuqcommon.util.DateUtil
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.flux.base.ActionType
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.HttpUtil
import com.lanretix.auuqcommon.util.JSONUtil

/**
 * 開発者メニューの共通処理。
 */
object DevFunctionUtil {

    /**
     * アクセス解析イベントを1行のログにする: "日時 [protocol] key=value, ..."。
     */
    fun parseAccessEventLog(protocol: String, params: Map<String, String>): String =
        "${DateUtil.createUpdateTimeWithSeconds()} [$protocol] " +
            params.entries.joinToString(", ") { "${it.key}=${it.value}" }

    /**
     * ウェルカムメッセージを初回のみ出す設定か（開発者メニューの設定、"1" で初回のみ）。
     */
    fun isWelcomeMessageFirstOnly(): Boolean = DevDataProvider.getDebugData("is_welcome_message_first_only") == "1"

    /**
     * 閲覧専用の開発者ツールを持つビルドか（フレーバー名が "devtoolViewOnly" で始まる）。
     */
    fun isViewOnlyBuild(): Boolean = env().flavor().startsWith(AppConst.BUILD_SETTING_NAME_DEV_TOOL_VIEW_ONLY)

    /**
     * 開発者メニューを開けるビルドか：リリース以外、またはリリースでも閲覧専用ビルド。
     */
    fun isDevToolEnabled(): Boolean = CommonUtil.isUseDevResource() || isViewOnlyBuild()

    /**
     * URL設定：devFunction.getSelectUrlList() のキーごとに資材サーバURL（ベース + パス）を出し、
     * 選んだURLをそのキーの開発者設定として保存する（DevDataProvider.getUrlSelected で読む）。
     */
    fun doUrlSetting(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // Sorting fixes the row order, so the dialog's `which` index maps back to the same entry
        // through elementAt. trimEnd('/') removes a trailing slash from the base so that paths
        // beginning with "/" do not produce a double slash: base "x/" plus path "/a" gives "x/a".
        val urls = devFunction.getSelectUrlList().toSortedMap()
            .mapValues { devFunction.getResourceUrlBase().trimEnd('/') + it.value }
        AlertDialog.Builder(activity)
            .setTitle(DevFunctionConst.URL_SETTING.rawValue)
            .setItems(urls.map { "${it.key}\n${it.value}" }.toTypedArray()) { _, which ->
                val (key, url) = urls.entries.elementAt(which).toPair()
                DevDataProvider.saveUrlSelected(key, url)
                Toast.makeText(activity, "${key}を${url}に設定しました", Toast.LENGTH_SHORT).show()
            }
            .show()
    }

    /**
     * 全画面のIFデータ（と開発者用のIFレスポンス）を削除する。
     */
    fun doResetIfCache(activity: FragmentActivity) {
        // This clears the IF data for every screen, not only the current one, so later screens
        // fetch their IF data again.
        IFDataProvider.clearIFData()
        Toast.makeText(activity, "全画面のIFデータを削除しました", Toast.LENGTH_SHORT).show()
    }

    /**
     * データ表示画面（カテゴリ一覧）を navigation_wrapper に出す。
     */
    fun doDisplayData(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // devFunction is set before the transaction, so the fragment already has it when it is
        // attached.
        val fragment = DisplayDataFragment()
        fragment.devFunction = devFunction
        showInNavigationWrapper(activity, fragment)
    }

    /** 画面を navigation_wrapper に出す（戻るで閉じる） */
    private fun showInNavigationWrapper(activity: FragmentActivity, fragment: Fragment) {
        // The class name is used both as the back-stack name and as the fragment tag. replace
        // swaps whatever navigation_wrapper holds, and popping the back stack restores it.
        // commitAllowingStateLoss lets the commit go through even after the activity's state has
        // been saved, but such a transaction can be lost on restore.
        val name = fragment.javaClass.name
        activity.supportFragmentManager.beginTransaction()
            .addToBackStack(name)
            .replace(R.id.navigation_wrapper, fragment, name)
            .commitAllowingStateLoss()
    }

    /**
     * IF応答結果確認：保存済みのIFレスポンスをアクション名ごとに一覧に出す（開くとレスポンス、タップでコピー）。
     */
    fun doCheckResponseData(activity: FragmentActivity, devFunction: DevFunctionProtocol, title: String) {
        // Each saved response becomes one LogEntry named by its action, holding one
        // DevFunctionInfo whose getUrl returns the response text. The list screen therefore shows
        // the body where a URL would normally appear. An empty ifResponses produces an empty list.
        val entries = ArrayList(DevDataProvider.ifResponses.map { (actionName, response) ->
            LogEntry(actionName, arrayListOf<DevFunctionInfo>(object : DevFunctionInfo {
                override fun getName() = actionName
                override fun getUrl() = response
                override fun getSettings(): ((Context) -> Unit)? = DevFunctionInfo.DevFunctionInfoHelper.getDefaultSettings(this)
            }))
        })
        val fragment = ResponseLogListFragment()
        // The title travels in the "bundle_key_title" argument. The items and devFunction are set
        // before the fragment is shown.
        fragment.arguments = Bundle().apply { putString("bundle_key_title", title) }
        fragment.setItems(entries)
        fragment.devFunction = devFunction
        showInNavigationWrapper(activity, fragment)
    }

    /**
     * 擬似auID：入力した値を認証先へのリクエストに付ける擬似auIDとして保存する（空で解除）。
     */
    fun doVirtualAuId(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // The field is prefilled with the current stored value. OK stores the trimmed text, so
        // input that is only spaces is saved as an empty string. Cancel leaves the stored value
        // unchanged.
        val input = EditText(activity).apply { setText(DevFunctions.getVauid()) }
        AlertDialog.Builder(activity)
            .setTitle(DevFunctionConst.VIRTUAL_AU_ID.rawValue)
            .setView(input)
            .setPositiveButton("OK") { _, _ -> AppPrefs.putValue(PreferenceConst.PREF_V_AU_ID, input.text.toString().trim()) }
            .setNegativeButton("キャンセル", null)
            .show()
    }

    /** 画面遷移時IF実行用の前回自動更新時間を削除する。 */
    fun doClearRefreshDate(activity: FragmentActivity) {
        DateDataProvider.clearLastUpdateEndDate()
        Toast.makeText(activity, "前回自動更新時間を削除しました", Toast.LENGTH_SHORT).show()
    }

    /** 開発者設定 key の "1"/"0" を切り替えて、新しい状態を出す。 */
    private fun toggle(activity: FragmentActivity, key: String, label: String) {
        // Any value other than "1", including an unset key, counts as off, so the first toggle
        // turns the setting on. Example: unset gives on=true, "1" is saved, and the Toast ends
        // with "[状態：true]". Toggling again saves "0".
        val on = DevDataProvider.getDebugData(key) != "1"
        DevDataProvider.saveDebugData(key, if (on) "1" else "0")
        Toast.makeText(activity, "$label [状態：$on]", Toast.LENGTH_SHORT).show()
    }

    fun doIsShortSchedule(activity: FragmentActivity) = toggle(activity, "is_short_schedule", DevFunctionConst.IS_SHORT_SCHEDULE.rawValue)

    fun doUseAppendText(activity: FragmentActivity) = toggle(activity, "use_append_text", DevFunctionConst.USE_APPEND_TEXT.rawValue)

    fun doWelcomeMessageStateChange(activity: FragmentActivity) =
        toggle(activity, "is_welcome_message_first_only", DevFunctionConst.SELECT_WELCOME_CONVERSATION.rawValue)

    /** ジョブ実行時間一覧：ジョブごとに保存された次回実行時刻を出す。 */
    fun doRunningJobs(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // Jobs are listed in id order. Each line reads the debug value stored under
        // "pref_next_job_schedule_<id>", giving "name(id): value".
        val lines = devFunction.getJobIdList().toSortedMap().map { (id, name) ->
            "$name($id): " + DevDataProvider.getDebugData("pref_next_job_schedule_$id")
        }
        AlertDialog.Builder(activity)
            .setTitle(DevFunctionConst.RUNNING_JOBS.rawValue)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton("OK", null)
            .show()
    }

    /** Dozeモード中かを出す。 */
    fun doDetectDoze(activity: FragmentActivity) {
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        Toast.makeText(activity, "Dozeモード：${powerManager.isDeviceIdleMode}", Toast.LENGTH_SHORT).show()
    }

    /** WebView の Cookie を全て削除する。 */
    fun doClearCookie(activity: FragmentActivity) {
        // removeAllCookies is called without a completion callback. flush then asks CookieManager
        // to write its cookie store to persistent storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        Toast.makeText(activity, "Cookieを削除しました", Toast.LENGTH_SHORT).show()
    }

    /** テストサイト：devFunction.getTestSiteCategory() の "name" を並べ、選んだ "url" をブラウザで開く。 */
    fun doTestSite(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // Each site map is read for "name" as the row label, where a missing name shows a blank
        // row, and for "url" as the address to open on tap.
        val sites = devFunction.getTestSiteCategory()
        AlertDialog.Builder(activity)
            .setTitle(DevFunctionConst.TEST_SITE.rawValue)
            .setItems(sites.map { it["name"] ?: "" }.toTypedArray()) { _, which ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sites[which]["url"])))
            }
            .show()
    }

    /** クラッシュ送信の確認用に例外を投げる。 */
    fun doSendCrash(): Nothing = throw RuntimeException("開発者メニューからのクラッシュ送信")

    /** 資材（screeninfo / www）のファイルバージョンを下げ、次の確認で取り直させる。 */
    private fun downgrade(activity: FragmentActivity, vararg names: String) {
        // "0" is stored as the local detail version. Any non-empty remote value other than "0"
        // compares greater than "0" as a string, so the next SettingDataUpdateAction downloads
        // that zip again.
        names.forEach { VersionDataProvider.saveZipFileDetailVersion(it, "0") }
        Toast.makeText(activity, "${names.joinToString()}のファイルバージョンを下げました", Toast.LENGTH_SHORT).show()
    }

    fun doDowngradeScreenInfo(activity: FragmentActivity) = downgrade(activity, "screeninfo")

    fun doDowngradeWww(activity: FragmentActivity) = downgrade(activity, "www")

    fun doDowngradeAllFile(activity: FragmentActivity) = downgrade(activity, "screeninfo", "www")

    /** Web側が保存した閉じるキー（closeKey〜）を全て消す。 */
    fun doResetCloseKey(activity: FragmentActivity) {
        // Every key starting with CLOSE_KEY_PREFIX is removed, however many there are.
        Preference.removeKeys(PreferenceConst.CLOSE_KEY_PREFIX)
        Toast.makeText(activity, "closeKeyを全てリセットしました", Toast.LENGTH_SHORT).show()
    }

    /** 位置情報の再許諾済み画面バージョンを消す。 */
    fun doClearReAgreedScreenVersion(activity: FragmentActivity) {
        Preference.removeObject(PreferenceConst.PREF_RE_AGREED_SCREEN_VERSION)
        Toast.makeText(activity, "再許諾済画面バージョンをクリアしました", Toast.LENGTH_SHORT).show()
    }

    /** プッシュ配信分散用のランダム値（Web側が保存した値）を出す。 */
    fun doDisplayPushDisperseRandomNum(activity: FragmentActivity) {
        // When the key is missing, the dialog shows an empty message.
        val value = CommonDataProvider.getValueForKey(AppConst.CdxDataBaseKey.PUSH_DISPERSE_RANDAM_NUM.rawValue)?.toString() ?: ""
        AlertDialog.Builder(activity)
            .setTitle(DevFunctionConst.REPRO_PUSH.rawValue)
            .setMessage(value)
            .setPositiveButton("OK", null)
            .show()
    }

    /** ログフィルタ設定：マスタのフィルタを選ばせ、選んだフィルタのタグを開発者設定 log_filter（カンマ区切り）に保存する。 */
    fun doLogFilter(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        val filters = devFunction.getFILTER_MASTER_LIST()
        // Preselection rule: a filter starts checked when every one of its tags is in the saved
        // comma list. Example: saved "A,B" checks a filter with tags {A} but not one with {A,C}.
        // An empty saved value splits to a single empty string.
        val saved = DevDataProvider.getDebugData("log_filter").split(",").toSet()
        val checked = filters.map { saved.containsAll(it.tags) }.toBooleanArray()
        AlertDialog.Builder(activity)
            .setTitle(DevFunctionConst.LOG_FILTER.rawValue)
            .setMultiChoiceItems(filters.map { it.name }.toTypedArray(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton("OK") { _, _ ->
                val tags = filters.filterIndexed { index, _ -> checked[index] }.flatMap { it.tags }
                DevDataProvider.saveDebugData("log_filter", tags.joinToString(","))
            }
            .setNegativeButton("キャンセル", null)
            .show()
    }

    /** 許諾・チュートリアルのリセット：オープン許諾画面の表示済フラグを消す（チュートリアル等のフラグは呼び出し側が戻す）。 */
    fun doResetPermissionAndTutorial(activity: FragmentActivity) {
        Preference.removeObject(PreferenceConst.PREF_OPEN_PERMISSION_FLAG)
        Toast.makeText(activity, "許諾・チュートリアルをリセットしました", Toast.LENGTH_SHORT).show()
    }

    /** アプリのデータベースを外部ファイル領域（dbDump）にコピーする。 */
    fun doDbDump(activity: FragmentActivity) {
        // The dump goes under the app's external files directory. Each file named by databaseList
        // is copied under the same name, overwriting the previous dump.
        val dir = java.io.File(activity.getExternalFilesDir(null), "dbDump").apply { mkdirs() }
        activity.databaseList().forEach { activity.getDatabasePath(it).copyTo(java.io.File(dir, it), overwrite = true) }
        Toast.makeText(activity, "DBを出力しました：${dir.path}", Toast.LENGTH_SHORT).show()
    }

    /** 実行中の通信を全てキャンセルする。 */
    fun doCancelHttpRequest(activity: FragmentActivity) {
        // This cancels every queued and running call on the shared HttpUtil.client, not only the
        // developer menu's own calls.
        HttpUtil.client.dispatcher.cancelAll()
        Toast.makeText(activity, "通信をキャンセルしました", Toast.LENGTH_SHORT).show()
    }

    /** CDX資材（www）のバージョンを下げ、設定データ更新で zip を取り直す。 */
    fun doDlCdxZip(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // Resetting the local www version first makes the action treat any remote www version
        // other than "" or "0" as newer, so it downloads. The delegate from devFunction supplies
        // the progress screen. The Toast appears as soon as the action is started, not when the
        // download ends.
        VersionDataProvider.saveZipFileDetailVersion("www", "0")
        SettingDataUpdateAction(ActionType.SettingDataUpdateAction, ActionName.SETTING_DATA_UPDATE, "DevFunctionUtil",
            activity, devFunction.getSettingDataUpdateActionDelegate()).action()
        Toast.makeText(activity, "CDX資材ZIPをダウンロードします", Toast.LENGTH_SHORT).show()
    }

    fun doClearCdxPictureVer(activity: FragmentActivity) {
        CommonDataProvider.clearCdxImageVersion()
        Toast.makeText(activity, "CDX画像バージョンをクリアしました", Toast.LENGTH_SHORT).show()
    }

    /** CDXお知らせの新着・既読（Web側が保存したメッセージID）を消す。 */
    fun doClearCdxNewsStatus(activity: FragmentActivity) {
        Preference.removeObject(AppConst.CdxDataBaseKey.NOTICE_STATUS_OLD_MESSAGE.rawValue)
        Preference.removeObject(AppConst.CdxDataBaseKey.NOTICE_STATUS_READ_MESSAGE.rawValue)
        Toast.makeText(activity, "CDXお知らせ新着既読をクリアしました", Toast.LENGTH_SHORT).show()
    }

    /** 資材全体のファイルバージョンを下げる。 */
    fun doDowngradeFile(activity: FragmentActivity) {
        // Only the overall file version is lowered. The screeninfo and www detail versions are
        // left as they are.
        VersionDataProvider.saveZipFileVersion("0")
        Toast.makeText(activity, "ファイルバージョンを下げました", Toast.LENGTH_SHORT).show()
    }

    /** 資材（全体・screeninfo・www）のファイルバージョンを上げ、次の確認で取得させない。 */
    fun doUpgradeAllFile(activity: FragmentActivity) {
        // All three versions are set to the maximum value. Versions are compared as strings, so a
        // remote value such as "12345" is not greater than this ('1' < '9'). The update then skips
        // both zips until the local values change.
        VersionDataProvider.saveZipFileVersion(MAX_FILE_VERSION)
        listOf("screeninfo", "www").forEach { VersionDataProvider.saveZipFileDetailVersion(it, MAX_FILE_VERSION) }
        Toast.makeText(activity, "全ファイルバージョンを上げました", Toast.LENGTH_SHORT).show()
    }

    /**
     * This is a string, because version comparisons elsewhere compare strings and not numbers.
     */
    private const val MAX_FILE_VERSION = "99999999999999"

    fun doClearVersionUpActionData(activity: FragmentActivity) {
        // The stored map is replaced with an empty one, so every version-up action counts as not
        // yet run.
        CommonDataProvider.saveExecutedIfInfoByVerUp(HashMap())
        Toast.makeText(activity, "バージョンアップ毎に実行するAction情報をクリアしました", Toast.LENGTH_SHORT).show()
    }

    /** WebViewの位置情報ダイアログ表示必要フラグを消す（未保存は表示必要）。 */
    fun doClearLocationFlag(activity: FragmentActivity) {
        Preference.removeObject(PreferenceConst.PREF_SHOULD_SHOW_WEB_VIEW_LOCATION_DIALOG_FLG)
        Toast.makeText(activity, "位置情報ダイアログ表示必要フラグをクリアしました", Toast.LENGTH_SHORT).show()
    }

    /** Salesforce（SFMC）の端末ID・ジオフェンス設定・ACST資材パスを出す。 */
    fun doSalesforce(activity: FragmentActivity, devFunction: DevFunctionProtocol, deviceId: String, isAllowLocation: Boolean, resourcePath: String) {
        // This only displays the values the caller passes in. Nothing is read or stored here.
        AlertDialog.Builder(activity)
            .setTitle(DevFunctionConst.SALESFORCE.rawValue)
            .setMessage("deviceId: $deviceId\ngeofence: $isAllowLocation\nresourcePath: $resourcePath")
            .setPositiveButton("OK", null)
            .show()
    }

    /** 保存した各IFのレスポンスを、擬似auIDプレフィックスを付けて共有（アップロード先を選ばせる）する。 */
    fun doIfUpload(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // The subject is the upload prefix followed by the app instance id. The body is every
        // saved IF response serialized as one JSON text.
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, devFunction.vAuIdPrefixForUploading() + DevDataProvider.appInstanceId)
            .putExtra(Intent.EXTRA_TEXT, JSONUtil.toString(DevDataProvider.ifResponses))
        // The chooser lets the user pick which app receives the text.
        activity.startActivity(Intent.createChooser(intent, DevFunctionConst.IF_UPLOAD.rawValue))
    }

    /** 資材切り替え：腹持ちの資材に戻して読み直し、切り替え後の処理をアプリに任せる。 */
    fun doChangeResource(activity: FragmentActivity, devFunction: DevFunctionProtocol) {
        // The bundled resources are reloaded first, then the CDX resources are copied.
        // onChangedResource runs last, after the Toast, so the app's follow-up sees the switched
        // resources.
        ResourceManager.loadAppResource(true)
        ResourceManager.copyCdxResource()
        Toast.makeText(activity, "資材を切り替えました", Toast.LENGTH_SHORT).show()
        devFunction.onChangedResource()
    }
}
