/*
 * Runs the app's launch-time upgrade work: onAppStart compares the stored installed version with
 * the running version and, when it is older or absent, clears resource-copy flags, runs each
 * version-gated migration step in a fixed order, records the new installed version and saves
 * file-version info. Resource copying is driven by flags in AppPrefs that persist between calls:
 * copyWwwResources copies the bundled www, YAML, static and image content only while the matching
 * flag is false and sets it on success, so clearing a flag forces that copy on the next call.
 * Bundled file versions come from the "myauversion" map in RemoteConfig and are compared as plain
 * strings against those saved in DataProvider. Each migrateBefore step reads and formats the
 * installed version itself and acts only when it is below its own threshold.
 */
package app.launch

import android.app.Activity
import android.content.Context
import android.os.Build
import app.auth2.AppVersionUtils
import app.auth2.KlopLauncher
import app.auth2.PermissionHelper
import com.lanretix.auuqcommon.apputil.ProgressUpdateProtocol
import app.auth2.VersionInfo
import app.bridge.AppStateHelper
import app.bridge.MobilePushManager
import app.config.RemoteConfig
import app.prefs.AppPrefs
import app.prefs.CacheKeyBuilder
import app.prefs.DataProvider
import app.sela.status.AgreementState
import app.sela.status.AppConstants
import app.sela.status.AppConstants.CompareResult
import com.lanretix.auuqcommon.const_.AppConst.AppLaunchLoadStep
import app.settings.DebugSettings
import app.web.AppLogger
import app.web.LogLevel2
import com.google.gson.Gson
import com.lanretix.cs.newui.activty.MyauCordovaActivity

/**
 * アプリ起動時のマイグレーション（バージョン移行処理）を担うオブジェクト。
 *
 * ### マイグレーションパスの設計
 * 各マイグレーションは `migrateBefore<VERSION>` という命名規則に従い、
 * 「インストール済みバージョンが VERSION より古い場合に実行される」パスとして実装する。
 * つまり `migrateBefore080002()` は「8.00.02 未満のバージョンからアップデートしたユーザーに対して実行」する。
 *
 * ### 役割
 * - 腹持ちリソース（www・YAML・静的ファイル・画像）のコピー
 * - バージョン間のデータ移行（設定値・キャッシュ・フラグの更新）
 * - ローカルバージョン情報（file_version・file_detail_version）の保存
 */
object StartupMigrator {

    // ════════════════════════════════════════════════════════════
    // リソースコピー用フラグヘルパー
    // ════════════════════════════════════════════════════════════

    /**
     * リソースコピー関連のフラグをすべて false にリセットする。
     */
    private fun resetResourceFlags() {
        // Clearing these makes the next copyWwwResources redo the www, image and static copies.
        // The last flag is the one onAppStart and migrateBefore080800 also clear before the
        // screeninfo content is applied again.
        val prefs = AppPrefs
        prefs.setLoadCdxResourceFlag(false)
        prefs.setCdxBundleImageUpdate(false)
        prefs.setCdxBundleStaticFileUpdate(false)
        prefs.setRenewDynamicLayoutDataSaveFlag(false)
    }

    /**
     * 腹持ちの screeninfo リソースを反映し、YAML 更新済みフラグをリセットする。
     *
     * 以下から呼ばれる:
     * - [copyWwwResources]
     * - [saveVersionInfo]
     *
     * renewDynamicLayoutDataSaveFlg が true の場合は反映済みのため何もしない。
     *
     * @param isNeedReload isScreenInfoUpdated の判定結果
     * @param reporter 進捗報告インターフェース（null の場合は進捗報告しない）
     */
    private fun copyResources(isNeedReload: Boolean, reporter: ProgressUpdateProtocol?) {
        val prefs = AppPrefs

        // The whole body is guarded by the saved-layout flag; when it is already set, no config
        // refresh, progress step or YAML flag change happens.
        if (!prefs.isRenewDynamicLayoutDataSaved) {
            // copyWwwResources always passes false here; saveVersionInfo passes true, and only
            // after isScreenInfoUpdated returned true.
            RemoteConfig.setUpdated(isNeedReload)
            // A null reporter marks the copyWwwResources path, which logs under the Main measure
            // only. A non-null reporter logs under Pre and advances the launch progress by one
            // step.
            if (reporter == null) {
                AppLogger.logEvent("", "【進捗率調査用】Main    ", LogLevel2.HALFWAY, "【screenInfo 腹持ち資材コピー完了】")
            } else {
                AppLogger.logEvent("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "腹持ちのscreeninfo資材をローカルへコピー完了")
                reporter.updateProgress(AppLaunchLoadStep.PROGRESS_LOAD_APP_RESOURCE)
            }

            // Sits between the two progress steps: the first reports the screeninfo copy, the
            // second reports loading the local data into memory.
            RemoteConfig.refresh()

            if (reporter == null) {
                AppLogger.logEvent("", "【進捗率調査用】Main    ", LogLevel2.HALFWAY, "【リソースデータをロード完了】")
            } else {
                AppLogger.logEvent("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "ローカルのscreeninfoのデータをメモリへコピー完了")
                reporter.updateProgress(AppLaunchLoadStep.PROGRESS_LOAD_RESOURCE_COPY)
            }

            // Clearing this flag makes the next copyWwwResources recopy the bundled YAML, because
            // that step runs only while isLoadBundleYaml is false.
            prefs.setLoadBundleYamlFlag(false)
        }
    }

    // ════════════════════════════════════════════════════════════
    // マイグレーション実行エンジン
    // ════════════════════════════════════════════════════════════

    /**
     * インストール済みバージョンが空、または [currentVersion] より古い場合は true。
     */
    fun isInstalledOlderThan(currentVersion: String): Boolean =
        isUpdateAvailable(currentVersion, DataProvider.getInstalledVersion())

    /**
     * Same rule as isInstalledOlderThan, but the base is DataProvider.getAppVersion;
     * handleLocalUpdate uses it with versionWithCode.
     */
    fun isLocalOlderThan(currentVersion: String): Boolean =
        isUpdateAvailable(currentVersion, DataProvider.getAppVersion())

    /**
     * A null or empty base always counts as older, so a first install yields true. Example: base
     * "08.05.01" and current "09.01.00" give a negative compareTo, so true; equal versions give
     * false.
     */
    private fun isUpdateAvailable(currentVersion: String, baseVersion: String?): Boolean {
        return baseVersion.isNullOrEmpty() || VersionInfo(baseVersion).compareTo(VersionInfo(currentVersion)) < 0
    }

    /**
     * When the stored app version is missing or below versionWithCode, it logs the missing case
     * and then stores versionWithCode through setLocalVersion; otherwise nothing happens.
     */
    fun handleLocalUpdate(activity: Activity?) {
        val utils = AppVersionUtils
        if (isLocalOlderThan(utils.versionWithCode)) {
            notifyVersionUnavailable(activity)
            DataProvider.setLocalVersion(utils.versionWithCode)
        }
    }

    /**
     * 腹持ちの myauversion に記載された file_version を返す。取得できない場合は空文字。
     */
    private fun getFileVersion(): String {
        // A missing config map and a non-String file_version both give "".
        val versionMap = RemoteConfig.getConfigMap("myauversion") ?: return ""
        return versionMap["file_version"] as? String ?: ""
    }

    /**
     * 腹持ちの myauversion に記載された screeninfo の file_detail_version を返す。取得できない場合は空文字。
     */
    private fun getScreenInfoVersion(): String {
        val versionMap = RemoteConfig.getConfigMap("myauversion") ?: return ""
        // file_detail_version must be a HashMap; any other type or a missing key gives "".
        val detailVersion = versionMap["file_detail_version"] as? HashMap<*, *> ?: return ""
        return detailVersion["screeninfo"] as? String ?: ""
    }

    /**
     * 腹持ちの myauversion に記載された www の file_detail_version を返す。取得できない場合は空文字。
     */
    private fun getWwwDetailVersion(): String {
        val versionMap = RemoteConfig.getConfigMap("myauversion") ?: return ""
        val detailVersion = versionMap["file_detail_version"] as? HashMap<*, *> ?: return ""
        return detailVersion["www"] as? String ?: ""
    }

    /**
     * 腹持ちの file_version が保存済みバージョンより新しければ true。
     */
    private fun isFileVersionNewer(): Boolean {
        // String.compareTo is lexicographic, so the two values must share length and padding for
        // the result to follow numeric order. An empty local value makes any non-empty bundled
        // value newer; two empty values give false.
        var fileVersionTarget = getFileVersion()
        var fileVersionLocal = DataProvider.getLocalFileVersion()
        AppLogger.logMessage("file_version 腹持ち:$fileVersionTarget, ローカル:$fileVersionLocal")
        return (fileVersionTarget.compareTo(fileVersionLocal) > 0)
    }

    /**
     * file_version が新しく、かつ腹持ちの screeninfo の file_detail_version が保存済みバージョンより新しければ true。
     */
    private fun isScreenInfoUpdated(): Boolean {
        // The detail comparison only counts when file_version is newer, so a newer screeninfo
        // detail version alone, with an unchanged file_version, returns false.
        var screenInfoTarget = getScreenInfoVersion()
        var fileVersionLocal = DataProvider.getDetailVersion("screeninfo")
        AppLogger.logMessage("screeninfo 腹持ち:$screenInfoTarget, ローカル:$fileVersionLocal")
        // Each call re-reads the config map and logs again, so one call here produces two log
        // lines.
        if (isFileVersionNewer()) {
            return (screenInfoTarget.compareTo(fileVersionLocal) > 0)
        }
        return false
    }

    /**
     * file_version が新しく、かつ腹持ちの www の file_detail_version が保存済みバージョンより新しければ true。
     */
    private fun isWwwUpdated(): Boolean {
        // Same gate as isScreenInfoUpdated, applied to the "www" detail version.
        var wwwTarget = getWwwDetailVersion()
        var fileVersionLocal = DataProvider.getDetailVersion("www")
        AppLogger.logMessage("www 腹持ち:$wwwTarget, ローカル:$fileVersionLocal")
        if (isFileVersionNewer()) {
            return (wwwTarget.compareTo(fileVersionLocal) > 0)
        }
        return false
    }

    /**
     * バージョン番号を比較して CompareResult を返す。
     */
    private fun compareVersions(versionA: String, versionB: String): CompareResult {
        // ORDERED_ASCENDING means versionA is older than versionB, which is the case every
        // migrateBefore step checks for.
        val resultNum = VersionInfo(versionA).compareTo(VersionInfo(versionB))
        return when {
            resultNum < 0 -> CompareResult.ORDERED_ASCENDING
            resultNum > 0 -> CompareResult.ORDERED_DESCENDING
            else -> CompareResult.ORDERED_SAME
        }
    }

    /**
     * すべてのバージョンマイグレーションを順番に実行する。
     *
     * 各 migrateBefore<VERSION>() は `installedVersion < VERSION` の場合のみ処理を実行する。
     *
     * @param activity マイグレーション実行中のアクティビティ
     */
    private fun runMigrations(installedVersionStr: String, activity: MyauCordovaActivity) {
        DataProvider.getInstalledVersion()
        // Image version data is cleared before any version-gated step runs.
        resetLocalState()
        // Steps are ordered by ascending threshold and each checks the installed version itself.
        // Example: from 08.01.00 the first two skip and every step from migrateBefore080200 onward
        // runs, in this order.
        migrateBefore070703()
        migrateBefore080002()
        migrateBefore080200() //回線番号並べ替え
        migrateBefore080202()
        migrateBefore080501() // ユーザー許諾通知
        migrateBefore080800(activity)
        migrateBefore081202()
        migrateBefore090100()
    }

    // ════════════════════════════════════════════════════════════
    // 各マイグレーション処理（関数を追加して runMigrations() に登録する）
    // ════════════════════════════════════════════════════════════

    /**
     * 7.07.03 未満からのアップデート時に OPO 権限要求フラグを立て、キャッシュを削除する。
     */
    private fun migrateBefore070703() {
        var utils = AppVersionUtils
        var installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(DataProvider.getInstalledVersion())
        )
        // A null formatted version skips the step. Below 07.07.03 it sets the permission request
        // flag and clears cache keys that start with "1".
        if (installedVersionStr != null && compareVersions(
                installedVersionStr,
                "07.07.03"
            ) == CompareResult.ORDERED_ASCENDING
        ) {
            AppPrefs.setOpoPermissionRequestFlag(true)
            CacheKeyBuilder.clearByPrefix("1")
        }
    }

    /**
     * バージョン 8.00.02 未満からのアップデート時に実行される処理。
     * インストール済みバージョンをローカルバージョンとして引き継ぐ。
     */
    private fun migrateBefore080002() {
        var utils = AppVersionUtils
        val dataProvider = DataProvider
        var installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(dataProvider.getInstalledVersion())
        )
        if (installedVersionStr != null && compareVersions(installedVersionStr, "08.00.02") == CompareResult.ORDERED_ASCENDING) {
            // Only for installs below 08.00.02, the installed version is carried over as the local
            // version.
            dataProvider.setLocalVersion(dataProvider.getInstalledVersion())
        }
    }

    /**
     * バージョン 8.12.02 未満からのアップデート時に実行される処理。
     * ログイン済みかつ KLoP のユーザ許諾済みの場合、ユーザ許諾通知を ON にする。
     */
    private fun migrateBefore081202() {
        val utils = AppVersionUtils
        val installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(DataProvider.getInstalledVersion())
        )

        if (installedVersionStr != null) {
            AppLogger.logMessage("migrate8122 installedVersionStr $installedVersionStr 08.12.02")

            // Only an older install continues; an equal or newer one returns early.
            if (compareVersions(installedVersionStr, "08.12.02") != CompareResult.ORDERED_ASCENDING) {
                AppLogger.logMessage("8.12.2未満でなければ処理しない")
                return
            }
            val prefs = AppPrefs
            val isAuIdLoggedIn = prefs.isAuIdLoggedIn
            AppLogger.logMessage("KLoP: 8.12.2未満のアプリからアップデート時のユーザ許諾通知セット: $isAuIdLoggedIn")

            // Requires both the login flag and agreement, compared by code() rather than by enum
            // identity. It also resets the update-dialog count to zero.
            if (isAuIdLoggedIn && prefs.getKlopAgreeFlag().code() == AgreementState.AGREED.code()) {
                KlopLauncher.setNoticeEnabled(true)
                prefs.setShowKlopUpdateDialogCount(0)
                return
            }
        }
    }

    /**
     * バージョン 8.02.00 未満からのアップデート時に実行される処理。
     * 回線番号並べ替え情報を JSON に変換し、新しいキーで保存する。
     */
    private fun migrateBefore080200() {
        val utils = AppVersionUtils
        val installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(DataProvider.getInstalledVersion())
        )

        if (installedVersionStr != null) {
            if (compareVersions(installedVersionStr, "08.02.00") == CompareResult.ORDERED_ASCENDING) {
                // Only a non-null, non-empty map is converted. Nothing here removes the old data;
                // it is only written again as JSON under the new key.
                val sortMap = AppPrefs.getSortedTelNumList()
                if (sortMap != null && sortMap.isNotEmpty()) {
                    val json: String = Gson().toJson(sortMap)
                    AppLogger.logMessage("回線番号並べ替え情報を新データ形式に変換して保存：$json")
                    AppPrefs.putValue(AppConstants.RemoteConfigKeys.TEL_NUM_SORT_MAP_APP3.key(), json)
                }
            }
        }
    }


    /**
     * バージョン 8.02.02 未満でAndroid11以上の場合、ログイン状態をOFFにする
     */
    private fun migrateBefore080202() {
        val utils = AppVersionUtils
        val installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(DataProvider.getInstalledVersion())
        )

        if (installedVersionStr != null) {
            if (compareVersions(installedVersionStr, "08.02.02") != CompareResult.ORDERED_ASCENDING) {
                AppLogger.logMessage("8.2.2未満でなければ処理しない")
                return
            }

            val sdkVersion = Build.VERSION.SDK_INT
            // API 30 is Android 11, so older devices keep their login state.
            if (sdkVersion < 30) {
                AppLogger.logMessage("Android11以上でなければ処理しない")
                return
            }

            // Reached only when the install is below 08.02.02 and the device runs API 30 or later.
            AppPrefs.setAuIdLoginStatus(false)
            AppLogger.logMessage("8.2.2未満からのアップデートのため、ログインフラグを倒す")
        }
    }

    /**
     * バージョン 8.5.1 未満からのアップデート時に実行される処理。
     * KLoPについてユーザ許諾済みの場合、ユーザ許諾通知を ON にする
     */
    private fun migrateBefore080501() {
        val utils = AppVersionUtils
        val installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(DataProvider.getInstalledVersion())
        )

        if (installedVersionStr != null) {
            if (compareVersions(installedVersionStr, "08.05.01") != CompareResult.ORDERED_ASCENDING) {
                AppLogger.logMessage("8.5.1未満でなければ処理しない")
                return
            }

            // Unlike migrateBefore081202, this checks agreement alone, not login, and compares the
            // enum directly.
            if (AppPrefs.getKlopAgreeFlag() == AgreementState.AGREED) {
                AppLogger.logMessage("マイグレート処理でKLoPフラグが立っているため、ユーザ許諾通知 ON 実施")
                KlopLauncher.setNoticeEnabled(true)
            }
            else {
                AppLogger.logMessage("マイグレート処理でKLoPフラグが立っていないため、何もしない")
            }
        }
    }

    /**
     * バージョン 8.8.0 未満からのアップデート時に実行される処理。
     * リソースの再コピーを行わせ、KLoPについてユーザ許諾、かつ、位置情報の取得を許可しているユーザ様に対して
     * ジオフェンスを有効化する
     */
    private fun migrateBefore080800(activity: Activity) {
        var utils = AppVersionUtils
        val dataProvider = DataProvider
        var installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(dataProvider.getInstalledVersion())
        )

        if (installedVersionStr != null) {
            AppLogger.logMessage("migrate880 installedVersionStr $installedVersionStr 08.08.00")
            if (compareVersions(installedVersionStr, "08.08.00") != CompareResult.ORDERED_ASCENDING) {
                AppLogger.logMessage("8.8.0未満でなければ処理しない")
                return
            }

            // リソースコピーが走る前にバージョンを固定値に置き換え
            dataProvider.setFileVersion("100001010000")
            dataProvider.setDetailVersion("screeninfo", "100001010000")
            dataProvider.setDetailVersion("www", "100001010000")

            // リソースコピーが走る
            val prefs = AppPrefs
            // Clearing these makes the www copy and the screeninfo reload run again; this happens
            // even when the agreement check below returns early.
            prefs.setLoadCdxResourceFlag(false)
            prefs.setRenewDynamicLayoutDataSaveFlag(false)

            if (prefs.getKlopAgreeFlag() != AgreementState.AGREED) {
                AppLogger.logMessage("マイグレート処理でKLoPフラグが立っていないため、何もしない")
                return
            }

            val sdkVersion = Build.VERSION.SDK_INT
            // API 28 is Android 9. At 28 and below only fine location is checked. From 29 up,
            // background location must be granted first, then fine location, so a grant that
            // covers only approximate location stops here.
            if (sdkVersion <= 28) {
                // Android9以下の場合は位置情報権限が「許可」かをチェックする
                val isForegroundGranted = PermissionHelper.isPermissionGranted(activity, "android.permission.ACCESS_FINE_LOCATION")
                if (!isForegroundGranted) {
                    AppLogger.logMessage("位置情報権限が「許可」でないため、何もしない")
                    return
                }
                AppLogger.logMessage("位置情報権限が「許可」のため、ジオフェンス有効化処理実施")
            }
            else {
                //  Android10以上の場合は位置情報権限が「常に許可」かをチェックする
                val isBackGroundGranted = PermissionHelper.isPermissionGranted(activity, "android.permission.ACCESS_BACKGROUND_LOCATION")

                if (!isBackGroundGranted) {
                    AppLogger.logMessage("位置情報権限が「常に許可」でないため、何もしない")
                    return
                }

                val isForegroundGranted = PermissionHelper.isPermissionGranted(activity, "android.permission.ACCESS_FINE_LOCATION")
                if (!isForegroundGranted) {
                    AppLogger.logMessage("位置情報権限が「おおよそ」のため、何もしない")
                    return
                }
                AppLogger.logMessage("位置情報権限が「常に許可」のため、ジオフェンス有効化処理実施")
            }
            // Reached only when agreement holds and every location permission required for the API
            // level is granted.
            MobilePushManager.enableGeofence()
        }
    }

    /**
     * 9.1.0未満からのアップデートの場合にSFMCプロフィール属性の連携有無をfalseにする
     */
    private fun migrateBefore090100() {
        val utils = AppVersionUtils
        val installedVersionStr = utils.formatVersion(
            utils.parseVersionParts(DataProvider.getInstalledVersion())
        )

        if (installedVersionStr != null) {
            AppLogger.logMessage("migrate910 installedVersionStr $installedVersionStr 09.01.00")
            if (compareVersions(installedVersionStr, "09.01.00") != CompareResult.ORDERED_ASCENDING) {
                AppLogger.logMessage("9.1.0未満でなければ処理しない")
                return
            }

            AppLogger.logMessage("[SFMC] 9.1.0未満のアプリからアップデート時の連携済フラグリセット")
            val prefs = AppPrefs
            // Runs only for installs below 09.01.00, after the threshold check above.
            prefs.setSfmcProfileFirstSet(false)
        }
    }

    /**
     * アプリバージョンが取得できなかった場合の通知処理。
     */
    private fun notifyVersionUnavailable(activity: Activity?) {
        // Only logs when the app version is null or empty; no state changes.
        if (DataProvider.getAppVersion().isNullOrEmpty()) {
            AppLogger.logMessage("インストール済みアプリバージョンが取得できなかった（新規インストール時等）")
        }
    }

    /**
     * マイグレーション前のローカル状態リセット。
     */
    private fun resetLocalState() {
        // Runs first in runMigrations, before any version-gated step.
        AppPrefs.clearImageVersionCdx()
    }

    /**
     * バージョン情報を保存する共通処理。
     *
     * isScreenInfoUpdated=true の場合のみ腹持ちリソースをコピーし、
     * 更新のあった file_detail_version・file_version を保存する。
     */
    private fun saveVersionInfo(activity: Context) {
        // 腹持ちリソースのコピー着手
        if (isScreenInfoUpdated()) {
            // If the activity is not a ProgressUpdateProtocol, copyResources only logs to the Main
            // measure and reports no progress.
            copyResources(true, activity as? ProgressUpdateProtocol)
        }

        // If no version map has been saved yet, the bundled myauversion map is used as the base,
        // and an empty HashMap if that is missing too.
        val provider = DataProvider
        var version = provider.getVersionMap()
        // 保存済みのバージョン情報がなければ腹持ちの myauversion を土台にする
        if (version.isEmpty()) {
            version = RemoteConfig.getConfigMap("myauversion") ?: HashMap()
        }
        // Expects file_detail_version to be a HashMap or absent; absent gives a fresh empty map.
        var detailVersion: HashMap<String, Any?> = version["file_detail_version"] as
                HashMap<String, Any?>? ?: HashMap()

        // 腹持ちリソースの各バージョンを取得し更新
        if (isScreenInfoUpdated()) {
            // Each updated part is written twice, to DataProvider's per-key slot and into the map
            // saved below, so both stores hold the same value.
            provider.setDetailVersion("screeninfo", getScreenInfoVersion())
            detailVersion.put("screeninfo", getScreenInfoVersion())
        }
        if (isWwwUpdated()) {
            provider.setDetailVersion("www", getWwwDetailVersion())
            detailVersion.put("www", getWwwDetailVersion())
        }

        // Written after the detail checks because isScreenInfoUpdated and isWwwUpdated each first
        // require isFileVersionNewer, which compares against the saved local file version.
        if (isFileVersionNewer()) {
            provider.setFileVersion(getFileVersion())
            version.put("file_version", getFileVersion())
        }

        // The detail map is put back even when unchanged, so the saved map always has a
        // file_detail_version entry.
        version.put("file_detail_version", detailVersion)
        provider.saveVersionMap(version)
        AppLogger.logMessage("ローカルのファイルバージョンを保存=$version")
    }


// ════════════════════════════════════════════════════════════
// public API
// ════════════════════════════════════════════════════════════

    /**
     * 新規インストールフラグを更新します。
     *
     * ユーザーが新規インストールであるかどうかを判定し、フラグを更新します。
     *
     * @param currentVersion 現在のアプリバージョン
     */
    fun updateNewInstallFlag(currentVersion: String) {
        val prefs = AppPrefs
        // The flag is stored as the string "false"; any other value continues to the checks below.
        if (prefs.getNewInstalledFlag() == "false") {
            AppLogger.logMessage("新規インストールではないため、処理終了")
            return
        }

        var utils = AppVersionUtils
        // orEmpty turns a null result into "", which is treated as a new install and leaves the
        // flag unchanged.
        var installedVersion = utils.formatVersion(
            utils.parseVersionParts(DataProvider.getInstalledVersion())
        ).orEmpty()
        var currentVersionStr = utils.formatVersion(
            utils.parseVersionParts(currentVersion)
        ).orEmpty()
        AppLogger.logMessage("installedVersion: $installedVersion, currentVersion: $currentVersionStr")

        if (installedVersion.isEmpty()) {
            AppLogger.logMessage("インストールされているアプリがないため、新規インストール")
            return
        }
        else {
            // インストール済みバージョンが現在のバージョンより古い場合はアップデートとみなす
            var result = compareVersions(installedVersion, currentVersionStr)
            // Identity comparison works because enum constants are single instances. Example:
            // installed 08.05.01 and current 09.01.00 give ORDERED_ASCENDING, so the flag becomes
            // "false"; an equal or newer installed version returns without change.
            if (result === CompareResult.ORDERED_ASCENDING) {
                prefs.setNewInstalledFlag("false")
                AppLogger.logMessage("アップデートされたため、新規インストールフラグをfalseに更新")
                return
            }
            return
        }
    }

    /**
     * 腹持ちリソース（www・YAML・静的ファイル・画像）をローカルにコピーする。
     * 各コピーは未完了の場合のみ行い、途中で失敗した場合は以降のコピーを行わない。
     */
    fun copyWwwResources(context: Context): Boolean {
        // Progress is reported only when the context is a MyauCordovaActivity; any other context
        // copies silently.
        var ctx: MyauCordovaActivity? = context as? MyauCordovaActivity
        var isSuccess = false
        // The screeninfo content is applied first, with no reporter and no reload request, before
        // any copy.
        copyResources(false, null)

        var prefs = AppPrefs
        // When www was already copied, the copy is skipped and counted as a success, so the later
        // steps can still run.
        if (!prefs.isLoadCdxResource()) {
            AppLogger.logMessage("腹持ち資材wwwのコピー")
            var remoteConfig: RemoteConfig = RemoteConfig
            // Both isAvailable and copyWww must return true; otherwise the flag stays false and
            // the copy is tried again on the next call.
            if (remoteConfig.isAvailable() && remoteConfig.copyWww()) {
                isSuccess = true
            }
            if (isSuccess) {
                AppLogger.logMessage("腹持ち資材wwwのコピーに成功")
                prefs.setLoadCdxResourceFlag(true)
                AppLogger.logEvent(
                    "",
                    "【進捗率調査用】Main    ",
                    LogLevel2.HALFWAY,
                    "【腹持ちのwww資材コピー完了】"
                )
            }
            else {
                AppLogger.logMessage("腹持ち資材wwwのコピーに失敗")
            }
        }
        else {
            isSuccess = true
        }
        if (ctx != null) {
            // 【進捗管理】ローカルwwwのコピー完了
            ctx.updateProgress(AppLaunchLoadStep.PROGRESS_LOCAL_WWW_COPY)
        }

        // YAML外だし対応
        if (isSuccess && !prefs.isLoadBundleYaml()) {
            AppLogger.logMessage("[YAML外だし対応] 腹持ちYAMLをローカルにコピー")
            // isSuccess is replaced by the YAML result, so a YAML failure stops the static and
            // image steps, and their flags stay false for a later retry.
            isSuccess = RemoteConfig.copyYaml()
            if (isSuccess) {
                prefs.setLoadBundleYamlFlag(true)
                AppLogger.logMessage("[YAML外だし対応] 腹持ちYAMLをローカルにコピー成功したので、腹持ちYAML更新済みフラグを倒す")
            }
            else {
                AppLogger.logMessage("[YAML外だし対応] 腹持ちYAMLのコピーに失敗")
            }
        }

        // When the static flag is already set, the step is skipped and isSuccess keeps the earlier
        // result.
        if (isSuccess && !prefs.isCdxBundleStaticFileUpdate()) {
            var remoteConfig: RemoteConfig = RemoteConfig
            isSuccess = remoteConfig.copyFolder(AppConstants.staticDir())
            if (isSuccess) {
                AppLogger.logMessage("腹持ちwww静的ファイルのコピーおよびシンボリックリンク作成に成功")
                prefs.setCdxBundleStaticFileUpdate(true)
                AppLogger.logEvent(
                    "",
                    "【進捗率調査用】Main    ",
                    LogLevel2.HALFWAY,
                    "【腹持ちのwww静的ファイルコピー完了】"
                )
            }
            else {
                AppLogger.logMessage("腹持ちwww静的ファイルのコピーに失敗")
            }
        }

        // 【進捗管理】ローカルwww静的フォルダのコピー完了
        if (ctx != null) {
            ctx.updateProgress(AppLaunchLoadStep.PROGRESS_LOCAL_WWW_STATIC_COPY)
        }

        if (isSuccess && !prefs.isCdxBundleImageUpdate()) {
            var remoteConfig: RemoteConfig = RemoteConfig
            // Same pattern for images; it runs only if every earlier step succeeded or was already
            // done.
            isSuccess = remoteConfig.copyFolder(AppConstants.imageDir())
            if (isSuccess) {
                AppLogger.logMessage("腹持ちwww画像のコピーおよびシンボリックリンク作成に成功")
                // The version is recorded and the flag is set before downloadImages is called, so
                // the flag does not depend on the download.
                remoteConfig.createCdxVersion()
                AppLogger.logMessage("腹持ちwww画像のCDX画像バージョンの保存完了")
                prefs.setCdxBundleImageUpdate(true)
                AppLogger.logMessage("腹持ち資材wwwのコピー後のCDXの画像ファイルのダウンロード開始")
                remoteConfig.downloadImages()
                AppLogger.logEvent(
                    "",
                    "【進捗率調査用】Main    ",
                    LogLevel2.HALFWAY,
                    "【腹持ちのwww資材コピー後のwww画像ダウンロード完了】"
                )
            }
            else {
                AppLogger.logMessage("腹持ちwww画像のコピーに失敗")
            }
        }

        // 最後の進捗管理
        if (ctx != null) {
            // Reports the same step constant as after the static copy.
            ctx.updateProgress(AppLaunchLoadStep.PROGRESS_LOCAL_WWW_STATIC_COPY)
        }

        // 【性能試験用】アプリ起動時速度内訳の累計時間
        if (isSuccess) {
            AppLogger.logEvent("", "【性能試験用】アプリ起動時速度内訳の累計時間", LogLevel2.HALFWAY, "腹持ち資材wwwのコピーに成功")
        }
        else {
            AppLogger.logEvent("", "【性能試験用】アプリ起動時速度内訳の累計時間", LogLevel2.HALFWAY, "腹持ち資材wwwのコピーに失敗")
        }
        // True only if each step either succeeded on this call or was already marked done.
        return isSuccess
    }

    /**
     * アプリ起動時に呼び出す起点メソッド。
     * 旧バージョンからのアップデートを検出した場合はマイグレーションを実行する。
     *
     * @param activity マイグレーション実行中のアクティビティ（進捗報告・バージョン保存に使用）
     * @return isScreenInfoUpdated の判定結果
     */
    fun onAppStart(activity: MyauCordovaActivity): Boolean {
        AppLogger.logMessage("現在のプロダクトフレーバーを確認: shoyoGoogle")

        // デバッグ設定が有効かつローカルリソース向けフレーバーの場合、リソース関連フラグをリセットして再コピーを強制
        if (DebugSettings.getInstance().isEnabled() && "shoyoGoogle".contains("localR")) {
            resetResourceFlags()
        }

        val prefs = AppPrefs

        // リリース以外の場合、デバッグ用設定を適用
        if (prefs.getBuildSettingName() != "release") {
            // This reads the setting name saved on the previous launch, because the current
            // environment is stored only on the next line.
            AppStateHelper.applyDebugSettings()
        }

        val utils = AppVersionUtils
        prefs.setBuildSettingName(utils.environment)

        val currentVersion = utils.versionWithCode

        // 新規インストールフラグを更新
        updateNewInstallFlag(currentVersion)

        // バージョン情報の保存前に screeninfo の更新有無を判定しておく
        val isNeedReload = isScreenInfoUpdated()

        // An empty installed version also counts as older, so a first launch also enters this
        // branch.
        if (isInstalledOlderThan(currentVersion)) {
            // www が更新されている場合は腹持ちwwwを再コピーさせる
            if (isWwwUpdated()) {
                // Forces the next copyWwwResources to copy the bundled www again.
                prefs.setLoadCdxResourceFlag(false)
            }
            AppLogger.logMessage("【アプリ起動】CDX腹持ちリソースフラグ(LoadCdxResourceFlg): ${prefs.isLoadCdxResource()}")

            // リソースコピーが実行されるためガードフラグをリセットして再コピーを強制
            if (isNeedReload) {
                prefs.setRenewDynamicLayoutDataSaveFlag(false)
            }

            // The image and static flags are cleared on every upgrade, whatever the version checks
            // say.
            prefs.setCdxBundleImageUpdate(false)
            prefs.setCdxBundleStaticFileUpdate(false)

            // Must run before setInstalledVersion, so the steps see the previous installed
            // version; in the other order, each step would see the current version and skip.
            runMigrations(currentVersion, activity)
            AppLogger.logEvent("", "【進捗率調査用】Pre    ", LogLevel2.HALFWAY, "マイグレート処理完了")

            // 【進捗管理】マイグレーション完了
            activity.updateProgress(AppLaunchLoadStep.PROGRESS_MIGRATE)
            // 【アップデート判定用】現在のバージョンをインストール済みバージョンとして記録
            DataProvider.setInstalledVersion(currentVersion)
            AppLogger.logMessage("DataProvider.getInstalledAppVersion(): ${DataProvider.getInstalledVersion()}")

            // バージョン情報保存
            saveVersionInfo(activity)
        }

        AppLogger.logMessage("end")

        // The value is the screeninfo check taken before saveVersionInfo, and it is returned even
        // when no upgrade was detected.
        return isNeedReload
    }
}
