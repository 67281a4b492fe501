package com.lanretix.auuqcommon.setting.protocol

/**
 * リソース設定（ファイルパス・リソース名）。アプリが実装して登録する。
 */
interface ResourceSetting {
    fun sendLogFileFull(): String
    fun sendLogZipFull(): String
    fun localWebPath(): String
    fun webScreenUrlToViewsDirectory(): String
    fun localCdxWebPath(): String
    fun localCdxImagePath(): String
    fun pdfCacheDirectoryPath(): String
    fun localCdxAssetsPath(): String
    fun webScreenUrlToMyDirectory(): String
    fun appVersionJsonName(): String
    fun fixedValueJsonName(): String
    fun releaseNoteJsonName(): String
    fun masterJsonName(): String
    fun masterJsonEnvCommName(): String
    fun masterJsonEnvAdhocName(): String
    fun masterJsonEnvDevName(): String
    fun masterJsonCommonName(): String
    fun masterJsonCommonEnvCommName(): String
    fun masterJsonCommonEnvDevName(): String
    fun masterJsonCommonEnvAdhocName(): String
    fun masterJsonCommonEnvTestName(): String
    fun versionJsonPath(): String
    fun urlReplaceInternalJsonName(): String
    fun urlReplaceExternalJsonName(): String
    fun resourceDirectoryName(): String
    fun dxResourceDirectoryName(): String
    val baseFilePath: String
}
