/*
 * Builds paths under the application's filesDir from a directory and file name, and checks or
 * reads files by path.
 */
package com.lanretix.auuqcommon.util

import java.io.File

/**
 * アプリ内部ストレージ（filesDir）のファイル操作。
 */
object FileUtil {

    /**
     * filesDir 配下のディレクトリのパス。
     */
    @JvmStatic
    fun createBaseDirPath(dirName: String): String = File(ContextUtil.getApplicationContext().filesDir, dirName).path

    /**
     * filesDir 配下のディレクトリ内のファイルのパス。
     */
    @JvmStatic
    fun createFilePath(dirName: String, fileName: String): String = File(createBaseDirPath(dirName), fileName).path

    /**
     * A directory at path also counts as existing.
     */
    @JvmStatic
    fun existsFile(path: String): Boolean = File(path).exists()

    /**
     * ファイルの内容（UTF-8）。
     */
    @JvmStatic
    fun getFileContentString(file: File): String = file.readText()
}
