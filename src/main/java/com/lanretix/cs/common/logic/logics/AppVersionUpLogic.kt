/*
 * Runs the launch-time version-up work: it decides whether this is a first launch or an upgrade by
 * comparing the stored installed version with the running one, resets the persisted copy flags,
 * runs per-version data migrations and records which bundled resource versions are now local. All
 * state lives outside the object, as flags in CommonDataProvider and version strings in
 * VersionDataProvider. The flags that processVersionUpIfNeeded sets to false decide which copy
 * steps processVersionUpBeforeResourceDownload repeats, and each of those steps sets its flag back
 * to true once it succeeds. A separate installed-version slot tracks the after-resource-download
 * stage on its own.
 */
package com.lanretix.cs.common.logic.logics

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import com.google.gson.Gson
import app.auth2.AppVersionUtils
import app.auth2.VersionInfo as AppVersion
import app.prefs.AppPrefs
import com.lanretix.auuqcommon.apputil.CommonUtil
import com.lanretix.auuqcommon.apputil.KlopUtil
import com.lanretix.auuqcommon.apputil.NewUIPermissionUtil
import com.lanretix.auuqcommon.apputil.ProgressUpdateProtocol
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.PPMConst
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.dao.IFDataProvider
import com.lanretix.auuqcommon.dao.VersionDataProvider
import com.lanretix.auuqcommon.resource.ResourceManager
import com.lanretix.auuqcommon.util.log
import com.lanretix.auuqcommon.util.Measure
import app.bridge.MobilePushManager
import com.lanretix.cs.common.apputil.MyauUtil
import com.lanretix.cs.common.util.NotificationUtil
import com.lanretix.cs.newui.activty.MyauCordovaActivity
import org.json.JSONObject

/**
 * Holds no fields of its own, so every decision is re-read from the providers on each call, and
 * the result depends on which calls have already written them.
 */
object AppVersionUpLogic {

    /**
     * Returns whether the bundled screeninfo is newer than the local copy. This value is computed
     * before the version-up check, so it is returned even on a normal launch. The version-up
     * branch only runs when compareLaunchVersions reports an empty or older stored version.
     */
    fun processVersionUpIfNeeded(activity: MyauCordovaActivity): Boolean {
        log("現在のプロダクトフレーバーを確認: shoyoGoogle")
        val oldFlavor = CommonDataProvider.getBuildSettingName()
        var isVasCopy = false
        // The stored name is from the previous launch, since the current one is saved on the next
        // line. Data is cleared only when a stored value differs from the current build type.
        if (!oldFlavor.isNullOrEmpty() && oldFlavor != app.config.AppConfig.getInstance().buildType) {
            MyauUtil.clearData()
        }
        CommonDataProvider.saveBuildSettingName(app.config.AppConfig.getInstance().buildType)
        // The same current version string feeds the new-install flag, the launch check and the
        // value saved once migration ends.
        val currentVersion = AppVersionUtils.getVersionWithCode()
        // This must run before saveInstalledAppVersion further down, because it reads the stored
        // version to decide whether this launch is an update.
        updateNewInstalledFlg(currentVersion)
        isVasCopy = shouldCopyBundleScreenInfo()

        if (isFirstLaunchOrAfterVersionUp(currentVersion)) {
            // Setting the www flag to false makes processVersionUpBeforeResourceDownload copy the
            // bundled www again, since that step only runs while the flag is false.
            if (shouldCopyBundleWww()) {
                CommonDataProvider.saveLoadCdxResourceFlg(false)
            }
            log("【アプリ起動】CDX腹持ちリソースフラグ(LoadCdxResourceFlg): " +
                CommonDataProvider.getLoadCdxResourceFlg())
            // With this flag false, loadScreeninfoResourceIfNeeded reloads screeninfo from the
            // bundle.
            if (isVasCopy) {
                CommonDataProvider.saveRenewResourceDataSaveFlg(false)
            }
            // The image and static-file copy flags are cleared on every version-up, whatever the
            // bundled versions are.
            CommonDataProvider.saveCdxBundleImageUpdateFlg(false)
            CommonDataProvider.saveCdxBundleStaticFileUpdateFlg(false)
            // Migration reads the previously stored installed version, so it has to run before the
            // save below overwrites it with the current one.
            migrate(currentVersion, activity)
            log("", "【進捗率調査用】Pre    ", Measure.HALFWAY, "マイグレート処理完了")
            (activity as? ProgressUpdateProtocol)?.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_MIGRATE)

            // アプリバージョンの保存
            VersionDataProvider.saveInstalledAppVersion(currentVersion)
            log("DataProvider.getInstalledAppVersion(): " +
                VersionDataProvider.getInstalledAppVersion())
            // This runs after migrate, so any local versions that migrate880 resets are already in
            // place when the bundled versions are compared.
            renewResources(activity)
        }

        log("end")
        return isVasCopy
    }

    private fun clearUpdateSaveFlgs() {
        CommonDataProvider.saveLoadCdxResourceFlg(false)
        CommonDataProvider.saveCdxBundleImageUpdateFlg(false)
        CommonDataProvider.saveCdxBundleStaticFileUpdateFlg(false)
        CommonDataProvider.saveRenewResourceDataSaveFlg(false)
    }

    /**
     * Records the bundled versions as the local ones for each part that is newer than what is
     * stored. The stored map is used if present, otherwise the bundled "myauversion" resource is
     * used. The three shouldCopy checks read the zip file version, so the screeninfo and www
     * checks must come before the file version is saved: once it is saved, shouldCopyBundleFile
     * returns false and both detail checks would be skipped.
     */
    private fun renewResources(context: Context) {
        // vasunas を最新にする
        if (shouldCopyBundleScreenInfo()) {
            // The reload only happens while RenewResourceDataSaveFlg is false.
            // processVersionUpIfNeeded clears that flag when screeninfo is newer.
            loadScreeninfoResourceIfNeeded(
                isExpectingReloadFromLocalStorage = true,
                progressUpdateProtocol = context as? ProgressUpdateProtocol
            )
        }

        // バンドルバージョン更新
        var bundleMyauVersionsData = VersionDataProvider.getMyauVersion()
        if (bundleMyauVersionsData.isEmpty()) {
            bundleMyauVersionsData =
                ResourceManager.getResourceData("myauversion") ?: hashMapOf()
        }

        // If the stored entry is missing or is not a HashMap, an empty map is used. It then holds
        // only the parts updated below and replaces the old entry.
        var fileDetailVersionsData = bundleMyauVersionsData["file_detail_version"] as? HashMap<String, Any> ?: hashMapOf()

        if (shouldCopyBundleScreenInfo()) {
            VersionDataProvider.saveZipFileDetailVersion(
                "screeninfo",
                getBundleScreenInfoVersion()
            )
            fileDetailVersionsData["screeninfo"] = getBundleScreenInfoVersion()
        }
        if (shouldCopyBundleWww()) {
            VersionDataProvider.saveZipFileDetailVersion(
                "www",
                getBundleWwwVersion()
            )
            fileDetailVersionsData["www"] = getBundleWwwVersion()
        }

        if (shouldCopyBundleFile()) {
            VersionDataProvider.saveZipFileVersion(getBundleFileVersion())
            bundleMyauVersionsData["file_version"] = getBundleFileVersion()
        }

        // Puts the detail map back and saves the whole map, so keys this method does not touch
        // keep their stored values.
        bundleMyauVersionsData["file_detail_version"] = fileDetailVersionsData
        VersionDataProvider.saveMyauVersion(bundleMyauVersionsData)
        log("ローカルのファイルバージョンを保存=$bundleMyauVersionsData")
    }

    /**
     * Each step compares the version stored before this launch. The first three steps are gated
     * here; the steps from migrate773 on are called every time and check the version themselves.
     * They run in the order written, and an empty stored version makes those later steps return
     * early through formatVersion.
     */
    private fun migrate(currentVersion: String, activity: MyauCordovaActivity) {
        val installedAppversion = VersionDataProvider.getInstalledAppVersion()
        if (AppVersion(installedAppversion) < AppVersion("7")) {
            migrateApp1ToApp2()
        }

        // Runs on every version-up, whatever the previous version was.
        migrateAlways()
        if (AppVersion(installedAppversion) < AppVersion("7.2")) {
            migrateDscrRsl()
        }
        // The non-empty check keeps a fresh install, which has no stored version, from setting the
        // zip download flag.
        if (AppVersion(installedAppversion) < AppVersion("7.5") && installedAppversion.isNotEmpty()) {
            migrate750()
        }
        migrate773()
        migrate802()
        migrate820()
        migrate822()
        migrate851()
        migrate880(activity)
        migrate8122()
        migrate910()
    }

    private fun migrateAlways() {
        CommonDataProvider.clearCdxImageVersion()
    }

    /**
     * Copies bundled resources into local storage in a fixed chain: www, YAML, static files, then
     * images. A step is skipped when its flag is already true, and a failed step sets result to
     * false, which skips every later step. Example: if the www copy fails, neither the YAML,
     * static-file nor image step runs, and false is returned. The screeninfo load before the chain
     * does not affect result. Progress is only reported when the context is a MyauCordovaActivity.
     */
    fun processVersionUpBeforeResourceDownload(context: Context): Boolean {
        val activity = context as? MyauCordovaActivity
        var result = true
        // オフライン画面用リソース（screeninfo 、api）をワーキングディレクトリにコピーし
        // 展開
        loadScreeninfoResourceIfNeeded()

        // ----------------------------------------------
        // ローカルにCDX腹持ちwwwをコピー
        // ----------------------------------------------
        if (!CommonDataProvider.getLoadCdxResourceFlg()) {
            log("腹持ち資材wwwのコピー")
            // Both calls must succeed for the flag to be saved; createSymbolicLinkYaml is not
            // called when copyCdxResource returns false.
            result =
                ResourceManager.copyCdxResource() && ResourceManager.createSymbolicLinkYaml()
            if (result) {
                log("腹持ち資材wwwのコピーに成功")
                CommonDataProvider.saveLoadCdxResourceFlg(true)
                log(
                    "",
                    "【進捗率調査用】Main    ", Measure.HALFWAY,
                    "【腹持ちのwww資材コピー完了】"
                )
            } else {
                log("腹持ち資材wwwのコピーに失敗")
            }
        }
        activity?.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LOCAL_WWW_COPY)
        // ----------------------------------------------
        // ローカルにCDX腹持ちYAMLをコピー
        // ----------------------------------------------
        if (result && !CommonDataProvider.getLoadBundleYamlFlg()) {
            log("[YAML外だし対応] 腹持ちYAMLをローカルにコピー")
            result = ResourceManager.copyStaticYaml()
            if (result) {
                CommonDataProvider.saveLoadBundleYamlFlg(true)
                log("[YAML外だし対応] 腹持ちYAMLをローカルにコピー成功したので、腹持ちYAML更新済みフラグを倒す")
            } else {
                log("[YAML外だし対応] 腹持ちYAMLのコピーに失敗")
            }
        }

        // ----------------------------------------------
        // ローカルにCDX腹持ちstaticファイルをコピー
        // ----------------------------------------------
        if (result && !CommonDataProvider.getCdxBundleStaticFileUpdateFlg()) {
            // www以下の静的ファイルのコピーおよびシンボリックリンク作成
            result =
                ResourceManager.copyStaticDxResources(AppConst.DX_STATIC_RESOURCE_DIRECTORY_AND_FILE_NAMES)
            if (result) {
                log("腹持ちwww静的ファイルのコピーおよびシンボリックリンク作成に成功")
                CommonDataProvider.saveCdxBundleStaticFileUpdateFlg(true)
                log(
                    "",
                    "【進捗率調査用】Main    ", Measure.HALFWAY,
                    "【腹持ちのwww静的ファイルコピー完了】"
                )
            } else {
                log("腹持ちwww静的ファイルのコピーに失敗")
            }
        }
        activity?.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LOCAL_WWW_STATIC_COPY)

        // ----------------------------------------------
        // ローカルにCDX腹持ちresourceをコピー ---- 画像のみ
        // ----------------------------------------------
        if (result && !CommonDataProvider.getCdxBundleImageUpdateFlg()) {
            // www以下の静的ファイルのコピーおよびシンボリックリンク作成
            result =
                ResourceManager.copyStaticDxResources(AppConst.DX_STATIC_IMAGE_RESOURCE_DIRECTORY_AND_FILE_NAMES)
            if (result) {
                log("腹持ちwww画像のコピーおよびシンボリックリンク作成に成功")
                // 腹持ち画像のcdxImageVersionの保存
                ResourceManager.saveCdxImageVersions()
                log("腹持ちwww画像のCDX画像バージョンの保存完了")
                CommonDataProvider.saveCdxBundleImageUpdateFlg(true)
                log("腹持ち資材wwwのコピー後のCDXの画像ファイルのダウンロード開始")
                ResourceManager.downloadCdxImageIfNeeded()
                log(
                    "",
                    "【進捗率調査用】Main    ", Measure.HALFWAY,
                    "【腹持ちのwww資材コピー後のwww画像ダウンロード完了】"
                )
            } else {
                log("腹持ちwww画像のコピーに失敗")
            }
        }
        activity?.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LOCAL_WWW_STATIC_COPY)
        if (result) {
            log(
                "",
                "【性能試験用】アプリ起動時速度内訳の累計時間", Measure.HALFWAY,
                "腹持ち資材wwwのコピーに成功"
            )
        } else {
            log(
                "",
                "【性能試験用】アプリ起動時速度内訳の累計時間", Measure.HALFWAY,
                "腹持ち資材wwwのコピーに失敗"
            )
        }
        return result
    }

    /**
     * Uses its own stored version, which is separate from the one processVersionUpIfNeeded writes.
     * The version is saved after the migration step, so the step runs at most once per version.
     */
    fun processVersionUpAfterResourceDownload(activity: Activity?) {
        if (isFirstLaunchOrAfterVersionUpAfterResourceDownload(AppVersionUtils.getVersionWithCode())) {
            migrateAfterResourceDownload(activity)
            // アプリバージョンの保存
            VersionDataProvider.saveInstalledAppVersionAfterResourceDownload(AppVersionUtils.getVersionWithCode())
        }
    }

    fun isFirstLaunchOrAfterVersionUp(currentVersion: String): Boolean {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        return compareLaunchVersions(currentVersion, installedVersion)
    }

    fun isFirstLaunchOrAfterVersionUpAfterResourceDownload(currentVersion: String): Boolean {
        val installedVersion = VersionDataProvider.getInstalledAppVersionAfterResourceDownload()
        return compareLaunchVersions(currentVersion, installedVersion)
    }

    /**
     * Returns true for an empty stored version, treated as a first launch, or a stored version
     * strictly older than the current one. Equal or newer stored versions return false, for
     * example stored "8.5.0" and current "8.5.0".
     */
    private fun compareLaunchVersions(currentVersion: String, installedVersion: String): Boolean {
        return (installedVersion.isEmpty() || AppVersion(installedVersion).compareTo(AppVersion(currentVersion)) < 0)
    }

    /**
     * The flag is stored as a string. Any value other than "false", including no value, goes on to
     * the version check. The flag becomes "false" only when a stored version exists and is older
     * than the current one. With no stored version it is left as it is, because that case is a
     * fresh install.
     */
    fun updateNewInstalledFlg(currentVersion: String) {
        val newInstalledFlg = CommonDataProvider.getNewInstalledFlg()
        if (newInstalledFlg == "false") {
            log("新規インストールではないため、処理終了")
            return
        }

        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        // formatVersion can return null, for example when the stored version is empty, and that is
        // turned into "" so the empty check below treats it as no installed app.
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion)) ?: ""
        val currentVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(currentVersion)) ?: ""
        log("installedVersion: $installedVersionStr, currentVersion: $currentVersionStr")

        if (installedVersionStr.isEmpty()) {
            log("インストールされているアプリがないため、新規インストール")
            return
        }

        if (compareAppVersion(
                installedVersionStr,
                currentVersionStr
            ) == AppConst.ComparisonResult.ORDERED_ASCENDING
        ) {
            CommonDataProvider.saveNewInstalledFlg("false")
            log("アップデートされたため、新規インストールフラグをfalseに更新")
        }
    }

    /**
     * Does nothing unless RenewResourceDataSaveFlg is false. The protocol argument only chooses
     * which log label is used and whether progress is reported; the two resource loads always run
     * in the same order.
     */
    private fun loadScreeninfoResourceIfNeeded(
        isExpectingReloadFromLocalStorage: Boolean = false,
        progressUpdateProtocol: ProgressUpdateProtocol? = null
    ) {
        if (!CommonDataProvider.getRenewResourceDataSaveFlg()) {
            // 一時ディレクトリにオフライン画面用リソースをコピー（screeninfo 、api）
            ResourceManager.loadAppResource(isExpectingReloadFromLocalStorage)
            if (progressUpdateProtocol == null) {
                log(
                    "", "【進捗率調査用】Main    ", Measure.HALFWAY,
                    "【screenInfo 腹持ち資材コピー完了】"
                )
            } else {
                log(
                    "", "【進捗率調査用】Pre    ", Measure.HALFWAY,
                    "腹持ちのscreeninfo資材をローカルへコピー完了"
                )
                progressUpdateProtocol.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LOAD_APP_RESOURCE)
            }

            // 静的screeninfoのリソースをロード
            ResourceManager.loadResource()

            if (progressUpdateProtocol == null) {
                log("", "【進捗率調査用】Main    ", Measure.HALFWAY, "【リソースデータをロード完了】")
            } else {
                log(
                    "", "【進捗率調査用】Pre    ", Measure.HALFWAY,
                    "ローカルのscreeninfoのデータをメモリへコピー完了"
                )
                progressUpdateProtocol.updateProgress(AppConst.AppLaunchLoadStep.PROGRESS_LOAD_RESOURCE_COPY)
            }

            // Setting this to false forces the bundled YAML to be copied again in
            // processVersionUpBeforeResourceDownload.
            CommonDataProvider.saveLoadBundleYamlFlg(false)
        }
    }

    /**
     * Any stored after-download version returns at once, so only an empty stored value reaches the
     * log line.
     */
    private fun migrateAfterResourceDownload(activity: Activity?) {
        val installedAppversionAfterResourceDownload =
            VersionDataProvider.getInstalledAppVersionAfterResourceDownload()
        if (!installedAppversionAfterResourceDownload.isNullOrEmpty()) {
            return
        }
        log("インストール済みアプリバージョンが取得できなかった（新規インストール時等）")
    }

    private fun migrateDscrRsl() {
        // Only a logged-in user whose stored value is still NONE is changed, so a value chosen
        // earlier is kept.
        if (CommonDataProvider.isAuIdLogin() && CommonDataProvider.getDscrRsl() == AppConst.DscrRslType.NONE) {
            CommonDataProvider.saveDscrRsl(AppConst.DscrRslType.CLOSE_ID)
        }
    }

    private fun migrate750() {
        CommonDataProvider.saveZipDownloadFlg(true)
    }

    /**
     * The migrations from here on share one pattern: they return when the stored version cannot be
     * formatted, and they act only when the stored version is strictly below their threshold.
     * Example: a stored 7.7.2 against "07.07.03" gives ORDERED_ASCENDING, so the step runs; a
     * stored 7.7.3 gives ORDERED_SAME and returns.
     */
    private fun migrate773() {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return
        if (compareAppVersion(installedVersionStr, "07.07.03") != AppConst.ComparisonResult.ORDERED_ASCENDING) {
            return
        }
        // OPO権限リクエスト要求フラグを立て、ニュースプッシュ初期値ON
        AppPrefs.setOpoPermissionRequired(true)
        IFDataProvider.saveNewsReceiveFlg("1")
    }

    private fun migrate802() {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return
        if (compareAppVersion(installedVersionStr, "08.00.02") != AppConst.ComparisonResult.ORDERED_ASCENDING) {
            return
        }
        // リソースダウンロード後のインストール済みバージョンにインストール済みバージョンを設定
        VersionDataProvider.saveInstalledAppVersionAfterResourceDownload(
            VersionDataProvider.getInstalledAppVersion()
        )
    }

    private fun migrate820() {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return
        if (compareAppVersion(
                installedVersionStr,
                "08.02.00"
            ) != AppConst.ComparisonResult.ORDERED_ASCENDING
        ) {
            return
        }
        // 旧データ形式で保存されている回線番号並び替え情報を新データ形式に変換
        // 旧データを取得
        val telNumSortPreData = CommonDataProvider.getTelNumSort()
        // A null or empty list is skipped, so nothing is written under the new key. Otherwise the
        // whole list is serialised as JSON with Gson.
        if (telNumSortPreData != null && telNumSortPreData.size > 0) {
            // 新型式に変換
            val postDataStr = Gson().toJson(telNumSortPreData)
            // 保存
            log("回線番号並べ替え情報を新データ形式に変換して保存：$postDataStr")
            val globalKey = AppConst.CdxDataBaseKey.TEL_NUM_SORT_MAP_APP3.rawValue
            CommonDataProvider.saveCorrectAppData(globalKey, postDataStr)
        }
    }

    private fun migrate822() {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return
        if (compareAppVersion(
                installedVersionStr,
                "08.02.02"
            ) != AppConst.ComparisonResult.ORDERED_ASCENDING
        ) {
            log("8.2.2未満でなければ処理しない")
            return
        }
        // R is API level 30, so for example a device on API 29 keeps its login flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            log("Android11以上でなければ処理しない")
            return
        }
        // ログインフラグを倒して、再ログインさせる
        CommonDataProvider.saveAuIdLogin(false)
        log("8.2.2未満からのアップデートのため、ログインフラグを倒す")
    }

    private fun migrateApp1ToApp2() {
        // Channel deletion is handed to AppVersionUtils.runAsync, while the two steps below run on
        // the calling thread.
        AppVersionUtils.runAsync { //  通知の通知チャネルを削除し、リセットする。
            NotificationUtil.deleteNotificationChannel()
        }
        // 通知サービスの利用許諾状態、対応バージョンコードをSharedPreferenceに保存する。
        MyauUtil.prepareNotificationsAuthorization(true)
        // 対応バージョンコード、許諾状態、権限要求状態をSharedPreferenceに移行する。
        migrateApp1ToApp2ForPermissionFlowState()
    }

    private fun migrate8122() {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return

        log("migrate8122 installedVersionStr $installedVersionStr 08.12.02")
        if (compareAppVersion(
                installedVersionStr,
                "08.12.02"
            ) != AppConst.ComparisonResult.ORDERED_ASCENDING
        ) {
            log("8.12.2未満でなければ処理しない")
            return
        }

        // Logged-out users are skipped even when the KLoP flag is agreed.
        val auIdLogin = CommonDataProvider.isAuIdLogin()
        log("KLoP: 8.12.2未満のアプリからアップデート時のユーザ許諾通知セット: $auIdLogin")
        if (!auIdLogin) {
            return
        }
        // KLoPフラグが同意済みなら、ユーザ許諾通知をONにしてダイアログ表示回数をリセットする
        if (CommonDataProvider.getKlopFlg().rawValue == PPMConst.MyauAgreementFlg.AGREED.rawValue) {
            KlopUtil.setUserAgreement(true)
            // Together with the line above, this only runs for a logged-in user whose KLoP flag is
            // agreed.
            CommonDataProvider.saveShowKlopUpdateDialogCount(0)
        }
    }

    /**
     * Moves permission-flow state stored by the older app into the current stores. PPM versions in
     * the "ref" list are marked READY_COMP and those in the "sent" list DONE; a version in both
     * lists ends as DONE because it is written later.
     */
    private fun migrateApp1ToApp2ForPermissionFlowState() {
        // PPM
        // 必要権限リクエスト利用
        val refPpmVersions = App1PPMLogic.getRefPpmVersions()
        refPpmVersions?.forEach {
            CommonDataProvider.savePpmRequestStatus(
                it,
                PPMConst.PPMRequestStatus.READY_COMP
            )
        }
        // 権限目的告知利用
        val sentPpmVersions = App1PPMLogic.getSentPpmVersions()
        sentPpmVersions?.forEach {
            CommonDataProvider.savePpmRequestStatus(
                it,
                PPMConst.PPMRequestStatus.DONE
            )
        }
        // 権限維持機能利用
        val localPermissionVersions = App1PPMLogic.getLocalPermissionVersions()
        // Each key must be a PPMPlyCode enum name. An unknown name makes valueOf throw, and the
        // catch below only skips that entry, so the loop goes on to the next key.
        localPermissionVersions?.let {
            val iterator = it.keys()
            while (iterator?.hasNext() == true) {
                try {
                    val appPlyCode = iterator.next() as String
                    val versionChecksObj = it.getJSONObject(appPlyCode)
                    // An entry needs a non-blank plyVerCode and a present, non-null vldCstUm.
                    // Otherwise it is skipped without writing anything.
                    if (versionChecksObj.has("plyVerCode") &&
                        !versionChecksObj.getString("plyVerCode")
                            .isNullOrBlank() && versionChecksObj.has("vldCstUm") &&
                        !versionChecksObj.isNull("vldCstUm")
                    ) {
                        val plyVerCode = versionChecksObj.getString("plyVerCode")
                        val appPlyCodeExt = PPMConst.PPMPlyCode.valueOf(appPlyCode)
                        // "0" stores the version code as DISAGREED and "1" as AGREED. "" and any
                        // other value write nothing, because the when has no else branch.
                        when (versionChecksObj.getString("vldCstUm")) {
                            "" -> {
                            }

                            "0" -> {
                                MyauUtil.savePpmAgreedVerCode(
                                    appPlyCodeExt,
                                    plyVerCode
                                )
                                MyauUtil.savePpmAgreementFlg(
                                    appPlyCodeExt,
                                    PPMConst.MyauAgreementFlg.DISAGREED
                                )
                            }

                            "1" -> {
                                MyauUtil.savePpmAgreedVerCode(
                                    appPlyCodeExt,
                                    plyVerCode
                                )
                                MyauUtil.savePpmAgreementFlg(
                                    appPlyCodeExt,
                                    PPMConst.MyauAgreementFlg.AGREED
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    log(e.message, throwable = e)
                }
            }
        }

        // RLL
        CommonDataProvider.getApp1RllPermissionSharedPreferences()?.let {
            try {
                // A missing preference falls back to "{}", which has no isAgreedRll key, so no RLL
                // flag is written. Malformed JSON throws and is caught below.
                val rllPermissionStr = it.getString("rllPermission", "{}")
                val rllPermissionJson = JSONObject(rllPermissionStr)
                if (rllPermissionJson.has("isAgreedRll")) {
                    // Only "1" means agreed; any other value present, such as "0", saves
                    // DISAGREED.
                    when (rllPermissionJson.getString("isAgreedRll")) {
                        "1" -> {
                            CommonDataProvider.saveRllFlg(PPMConst.MyauAgreementFlg.AGREED)
                        }

                        else -> {
                            CommonDataProvider.saveRllFlg(PPMConst.MyauAgreementFlg.DISAGREED)
                        }
                    }
                }
            } catch (e: Exception) {
                log(e.message, throwable = e)
            }
        }
    }

    private fun migrate851() {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return
        if (compareAppVersion(
                installedVersionStr,
                "08.05.01"
            ) != AppConst.ComparisonResult.ORDERED_ASCENDING
        ) {
            log("8.5.1未満でなければ処理しない")
            return
        }

        // Klopフラグが立っていたら、ユーザ許諾ON実行の処理を行う
        if (CommonDataProvider.getKlopFlg() == PPMConst.MyauAgreementFlg.AGREED) {
            log("マイグレート処理でKLoPフラグが立っているため、ユーザ許諾通知 ON 実施")
            KlopUtil.setUserAgreement(true)
        } else {
            log("マイグレート処理でKLoPフラグが立っていないため、何もしない")
        }
    }

    /**
     * Resets the stored zip versions and clears two flags so the bundled resources are copied and
     * reloaded again. Because migrate runs before renewResources, the shouldCopy checks there
     * compare the bundled versions against this default string. Geofencing is then enabled only
     * for an agreed KLoP flag together with the location permissions the device's API level
     * requires.
     */
    private fun migrate880(activity: Activity) {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return

        log("migrate880 installedVersionStr $installedVersionStr 08.08.00")
        if (compareAppVersion(
                installedVersionStr,
                "08.08.00"
            ) != AppConst.ComparisonResult.ORDERED_ASCENDING
        ) {
            log("8.8.0未満でなければ処理しない")
            return
        }

        // リソースバージョンを初期化
        val defaultVersion = "100001010000"
        VersionDataProvider.saveZipFileVersion(defaultVersion)
        VersionDataProvider.saveZipFileDetailVersion(
            "screeninfo",
            defaultVersion
        )
        VersionDataProvider.saveZipFileDetailVersion("www", defaultVersion)

        // 次回起動前に再度リソースのローカルコピーを行うフラグを立てる
        CommonDataProvider.saveLoadCdxResourceFlg(false)
        CommonDataProvider.saveRenewResourceDataSaveFlg(false)

        // Klopフラグが立っていたら、ユーザ許諾ON実行の処理を行う
        if (CommonDataProvider.getKlopFlg() != PPMConst.MyauAgreementFlg.AGREED) {
            log("マイグレート処理でKLoPフラグが立っていないため、何もしない")
            return
        }
        // 位置権限状態に応じたジオフェンス有効化処理を行う
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Android9以下
            if (!NewUIPermissionUtil.isPermissionAgreed(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                log("位置情報権限が「許可」でないため、何もしない")
                return
            }

            log("位置情報権限が「許可」のため、ジオフェンス有効化処理実施")
        } else {
            // Android10以上
            if (!NewUIPermissionUtil.isPermissionAgreed(
                    activity,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            ) {
                log("位置情報権限が「常に許可」でないため、何もしない")
                return
            }
            if (!NewUIPermissionUtil.isPermissionAgreed(
                    activity,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                log("位置情報権限が「おおよそ」のため、何もしない")
                return
            }

            log("位置情報権限が「常に許可」のため、ジオフェンス有効化処理実施")
        }
        // Reached only when every check above has passed.
        MobilePushManager.enableGeofence()
    }

    private fun migrate910() {
        val installedVersion = VersionDataProvider.getInstalledAppVersion()
        val installedVersionStr =
            AppVersionUtils.formatVersion(AppVersionUtils.parseVersionParts(installedVersion))
                ?: return

        log("migrate910 installedVersionStr $installedVersionStr 09.01.00")
        if (compareAppVersion(
                installedVersionStr,
                "09.01.00"
            ) != AppConst.ComparisonResult.ORDERED_ASCENDING
        ) {
            log("9.1.0未満でなければ処理しない")
            return
        }

        log("[SFMC] 9.1.0未満のアプリからアップデート時の連携済フラグリセット")
        // 連携済フラグをリセットして再連携させる
        AppPrefs.setSmcLinked(false)
    }

    /**
     * Uses plain String.compareTo, which orders character by character. Example: bundle "200"
     * against local "100" gives a positive result, so the copy runs. An empty bundle version never
     * counts as newer, while an empty local version loses to any non-empty bundle version.
     */
    private fun shouldCopyBundleFile(): Boolean {
        val versionFileVersion = getBundleFileVersion()
        val localZipFileVersion = VersionDataProvider.zipFileVersion

        log("file_version 腹持ち:$versionFileVersion, ローカル:$localZipFileVersion")

        return versionFileVersion.compareTo(localZipFileVersion) > 0
    }

    /**
     * Returns false whenever the bundle file version is not newer, whatever the screeninfo
     * versions are. The www check below follows the same rule.
     */
    private fun shouldCopyBundleScreenInfo(): Boolean {
        val versionFileVersion = getBundleScreenInfoVersion()
        val localZipFileVersion =
            VersionDataProvider.getZipFileDetailVersion("screeninfo")

        log("screeninfo 腹持ち:$versionFileVersion, ローカル:$localZipFileVersion")

        return if (!shouldCopyBundleFile()) {
            false
        } else versionFileVersion.compareTo(localZipFileVersion) > 0
    }

    private fun shouldCopyBundleWww(): Boolean {
        val versionFileVersion = getBundleWwwVersion()
        val localZipFileVersion = VersionDataProvider.getZipFileDetailVersion("www")

        log("www 腹持ち:$versionFileVersion, ローカル:$localZipFileVersion")

        return if (!shouldCopyBundleFile()) {
            false
        } else versionFileVersion.compareTo(localZipFileVersion) > 0
    }

    /**
     * Reads the bundled "myauversion" resource again on each call. A missing resource, a missing
     * detail map, or a value that is not a String all give "".
     */
    private fun getBundleScreenInfoVersion(): String {
        val bundleMyauVersionsData =
            ResourceManager.getResourceData("myauversion") ?: return ""
        val fileDetailVersionsData =
            bundleMyauVersionsData["file_detail_version"] as? HashMap<String, Any>
                ?: return ""
        val bundleScreenInfoVersion =
            fileDetailVersionsData["screeninfo"] as? String ?: return ""
        return bundleScreenInfoVersion
    }

    private fun getBundleWwwVersion(): String {
        val bundleMyauVersionsData =
            ResourceManager.getResourceData("myauversion") ?: return ""
        val fileDetailVersionsData =
            bundleMyauVersionsData["file_detail_version"] as? HashMap<String, Any>
                ?: return ""
        val bundleWwwVersion = fileDetailVersionsData["www"] as? String ?: return ""
        return bundleWwwVersion
    }

    /**
     * Returns "" when the resource is missing or file_version is not a String, so
     * shouldCopyBundleFile then returns false.
     */
    private fun getBundleFileVersion(): String {
        val bundleMyauVersionsData =
            ResourceManager.getResourceData("myauversion") ?: return ""
        return bundleMyauVersionsData["file_version"] as? String ?: return ""
    }

    /**
     * Turns the sign of the VersionInfo comparison into an enum: left older than right gives
     * ORDERED_ASCENDING. Example: ("08.01.00", "08.02.00") gives ORDERED_ASCENDING, which is the
     * only result the migrations act on.
     */
    private fun compareAppVersion(leftValue: String, rightValue: String): AppConst.ComparisonResult {
        val comparison = AppVersion(leftValue).compareTo(AppVersion(rightValue))
        return when {
            comparison < 0 -> AppConst.ComparisonResult.ORDERED_ASCENDING
            comparison > 0 -> AppConst.ComparisonResult.ORDERED_DESCENDING
            else -> AppConst.ComparisonResult.ORDERED_SAME
        }
    }
}
