/*
 * Returns fixed names and paths for the app's local files: send logs, web screen info, DX web
 * resources and images, the PDF cache, and the JSON names for version, master, release-note,
 * fixed-value and URL-replacement data. Base paths come from FileUtil. Several results are built
 * by appending to localWebPath or localCdxWebPath, so changing either of those also changes the
 * paths and file URLs built from it.
 */
package com.lanretix.cs.setting

import com.lanretix.auuqcommon.setting.protocol.ResourceSetting
import com.lanretix.auuqcommon.setting.res
import com.lanretix.auuqcommon.util.FileUtil

/**
 *
 * <p>リソース設定クラス<Br>
 * リソースファイルの場合分けは行わず、設定値の取得のみ行います<br>
 *
 */
class MyauResourceSetting : ResourceSetting {
    /**
     * 送信ログファイルのフルパスを返却します
     */
    override fun sendLogFileFull(): String = FileUtil.createFilePath(
        "send_log", "sendLog.txt"
    )

    /**
     * 送信ログZIPファイルのフルパスを返却します
     */
    override fun sendLogZipFull(): String = FileUtil.createFilePath(
        "send_log", "sendLog.zip"
    )

    /**
     * ローカル画面情報格納ディレクトリのパスを返却します
     */
    override fun localWebPath(): String = FileUtil.createBaseDirPath("web_screeninfo")

    override fun webScreenUrlToViewsDirectory(): String {
        return "file:///" + this.localWebPath() + "/views"
    }

    /**
     * The directory name is read through res() instead of this class. It therefore follows
     * whichever ResourceSetting res() returns; when that is this class, the name is "www".
     */
    override fun localCdxWebPath(): String = FileUtil.createBaseDirPath(res().dxResourceDirectoryName())

    override fun localCdxImagePath(): String = FileUtil.createBaseDirPath("cdxImages")

    override fun pdfCacheDirectoryPath(): String = FileUtil.createBaseDirPath("pdf")

    /**
     * For example, if localCdxWebPath() yields D, this yields D + "/assets", with no check for a
     * trailing separator.
     */
    override fun localCdxAssetsPath(): String = this.localCdxWebPath() + "/assets"

    override fun webScreenUrlToMyDirectory(): String = "file:///${localCdxWebPath()}"

    override fun appVersionJsonName(): String = "myauversion"

    override fun fixedValueJsonName(): String = "fixedvalue"

    override fun releaseNoteJsonName(): String {
        return "a_releaseNote-au"
    }

    override fun masterJsonName(): String = "a_master"

    override fun masterJsonEnvCommName(): String = "a_master_env_comm"

    override fun masterJsonEnvAdhocName(): String = "a_master_env_adhoc"

    override fun masterJsonEnvDevName(): String = "a_master_env_dev"

    override fun masterJsonCommonName(): String = "master_common"

    override fun masterJsonCommonEnvCommName(): String = "master_env_comm"

    override fun masterJsonCommonEnvDevName(): String = "master_env_dev"

    override fun masterJsonCommonEnvAdhocName(): String = "master_env_adhoc"

    override fun masterJsonCommonEnvTestName(): String = "master_env_test"

    /**
     * Unlike the other JSON names here, this value includes a folder and the ".json" extension.
     */
    override fun versionJsonPath(): String = "setting/myauversion.json"

    /**
     * url置換のjsonのファイル名を返します.
     */
    override fun urlReplaceInternalJsonName(): String = "urlReplaceInternal"

    /**
     * url置換のjsonの外部指定用ファイル名を返します.
     */
    override fun urlReplaceExternalJsonName(): String = "urlReplaceExternal"

    /**
     * 画面情報リソースのディレクトリ名を返します。
     */
    override fun resourceDirectoryName(): String = "app2_a_screeninfo"

    /**
     * DXリソースのディレクトリ名を返します。 例： www
     */
    override fun dxResourceDirectoryName(): String = "www"

    /**
     * A fixed absolute string ending in "/". It is built neither from the running Context nor from
     * applicationId(), so a changed package name does not show up here.
     */
    override val baseFilePath: String
        get() = "/data/data/com.lanretix.cs.app001/"
}
