/*
 * Builds paths under the app's filesDir from a directory name and a file name, then reads, writes,
 * appends to and copies files there with Kotlin's File extensions. getDirectoryPath and
 * getFilePath are the base of every other helper, so all of them work relative to
 * AppResources.getContext().filesDir. No I/O error is caught here; each one reaches the caller.
 */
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
        // mkdirs also makes missing parents and does nothing when the directory exists;
        // createNewFile leaves an existing file untouched, so its content is kept.
        File(getDirectoryPath(dirName)).mkdirs()
        File(getFilePath(dirName, fileName)).createNewFile()
    }

    /** The file name a URL is kept under in a cache directory (the URL, encoded). */
    fun getFileName(url: String): String = java.net.URLEncoder.encode(url, "UTF-8")

    fun fileExists(path: String): Boolean = File(path).exists()

    /** The whole file as UTF-8 text; "" when the file does not exist yet. */
    fun readText(file: File): String = if (file.exists()) file.readText() else ""

    /** Adds [value] as one line to the list of recorded strings in the directory [dirName]. */
    fun saveString(dirName: String, value: String) {
        // Every value goes to the same file, "recorded", with one value per line; a value that
        // itself contains a newline spreads over several lines.
        prepareFile(dirName, "recorded")
        File(getFilePath(dirName, "recorded")).appendText(value + "\n")
    }

    /** Copies the file at [fromPath] to [toPath] (parent directories made, old file replaced). */
    fun copyFile(fromPath: String, toPath: String) {
        File(fromPath).copyTo(File(toPath), overwrite = true)
    }

    /** Saves [bitmap] as PNG in the directory [dirName] under the file name of [url]. */
    fun saveBitmap(bitmap: android.graphics.Bitmap, dirName: String, url: String) {
        val file = File(getFilePath(dirName, getFileName(url)))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream even when
        // compress throws.
        file.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Writes [input] to [file], replacing its content. */
    fun copyToFile(input: InputStream, file: File) {
        // Both streams are closed afterwards, the input included, so a caller cannot read the
        // input again.
        input.use { i -> file.outputStream().use { i.copyTo(it) } }
    }
}
