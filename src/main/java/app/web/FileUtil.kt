package app.web

import java.io.File

/**
 * Files in the app's internal storage (filesDir).
 */
object FileUtil {

    /** The path of the directory [dirName] under filesDir. */
    fun getDirectoryPath(dirName: String): String = File(AppResources.getContext().filesDir, dirName).path

    /** The whole file as UTF-8 text. */
    fun readFile(file: File): String = file.readText()
}
