package app.web

import java.io.File
import java.io.InputStream

/**
 * Files in the app's internal storage (filesDir).
 */
object FileUtil {

    /** The path of the directory [dirName] under filesDir. */
    fun getDirectoryPath(dirName: String): String = File(AppResources.getContext().filesDir, dirName).path

    /** The whole file as UTF-8 text. */
    fun readFile(file: File): String = file.readText()

    /** The path of [fileName] in the directory [dirName] under filesDir. */
    fun getFilePath(dirName: String, fileName: String): String = File(getDirectoryPath(dirName), fileName).path

    /** Makes the directory [dirName] and an empty [fileName] in it when they are missing. */
    fun prepareFile(dirName: String, fileName: String) {
        File(getDirectoryPath(dirName)).mkdirs()
        File(getFilePath(dirName, fileName)).createNewFile()
    }

    /** Writes [input] to [file], replacing its content. */
    fun copyToFile(input: InputStream, file: File) {
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
    }
}
