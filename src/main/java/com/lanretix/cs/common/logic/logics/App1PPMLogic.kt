/*
 * Reads version information for the app's PPM data from the file system, with no state kept
 * between calls. The approved versions come from one JSON file. The sent and reference versions
 * are the entry names of two separate directories.
 */
package com.lanretix.cs.common.logic.logics

import com.lanretix.auuqcommon.util.FileUtil
import com.lanretix.auuqcommon.util.log
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * App1のPPM関連の処理を行う
 */
object App1PPMLogic {

    private const val APP1_APPROVED_PPM_DIR_NAME = "ppm_versions_approved"
    private const val APP1_REF_PPM_DIR_NAME = "ppm_versions_ref"
    private const val APP1_SENT_PPM_DIR_NAME = "ppm_versions_sent"
    private const val APP1_APPROVED_PPM_FILE_NAME = "approved_file_versions.json"

    /** パーミッション画面で許可された際の、UnityのCommonマスター＋放流マスター＋共通UAの対象ファイルバージョン情報 */
    fun getLocalPermissionVersions(): JSONObject? {
        return get(APP1_APPROVED_PPM_DIR_NAME, APP1_APPROVED_PPM_FILE_NAME)
    }

    /**
     * Returns null when the file does not exist. When the content fails to parse as JSON, it logs
     * the error and returns an empty JSONObject, so callers can tell a missing file from an
     * unreadable one.
     */
    private fun get(dirName: String, fileName: String): JSONObject? {
        val file = File(FileUtil.createFilePath(dirName, fileName))
        if (!file.exists()) {
            return null
        }

        val str = FileUtil.getFileContentString(file)
        try {
            return JSONObject(str)
        } catch (e: JSONException) {
            log(e.message, throwable = e)
        }
        return JSONObject()
    }

    /** UnityのCommonマスター＋放流マスター＋共通UAの対象ファイルバージョン情報一覧 */
    fun getSentPpmVersions(): Array<String>? {
        val sentVersionsDirPath = FileUtil.createBaseDirPath(APP1_SENT_PPM_DIR_NAME)
        if (!FileUtil.existsFile(sentVersionsDirPath)) return null

        // File.list returns entry names only, in no guaranteed order, and returns null if the path
        // cannot be listed as a directory.
        return File(sentVersionsDirPath).list()
    }

    /** UnityのCommonマスター＋放流マスター＋共通UAの対象ファイル参照バージョン情報一覧 */
    fun getRefPpmVersions(): Array<String>? {
        val sentVersionsDirPath = FileUtil.createBaseDirPath(APP1_REF_PPM_DIR_NAME)
        if (!FileUtil.existsFile(sentVersionsDirPath)) return null

        return File(sentVersionsDirPath).list()
    }
}
