package app.web

import android.content.Context
import android.content.res.AssetManager
import android.os.Environment
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

/**
 * With external storage, files go to <external storage>/<package>/<atPath> and toPath is ignored.
 */
class AssetCopier(context: Context, atPath: String, toPath: String, useExternalStorage: Boolean) {
    private val assets: AssetManager = context.resources.assets
    private val assetPath = atPath
    private val destination = if (useExternalStorage)
        File(File(Environment.getExternalStorageDirectory(), context.packageName), atPath)
    else
        File(toPath)

    /**
     * Closing the buffered wrapper also closes the asset stream. An error on close is dropped so
     * it cannot hide a copy error.
     */
    private fun copyStreamBuffered(input: InputStream, output: OutputStream) {
        val wrapper_in = BufferedInputStream(input)
        try {
            copyBuffer(wrapper_in, output)
        } finally {
            try {
                wrapper_in.close()
            } catch (e: IOException) {
            }
        }
    }

    /**
     * This recurses through asset directories, creating missing folders. .zip files are never
     * copied.
     */
    private fun copyAssets(parent: String?, name: String, target: File) {
        val path = if (parent != null) parent + File.separator + name else name
        val isDirectory = isAssetDirectory(path)

        if (isDirectory) {
            if (!target.exists()) target.mkdirs()
            assets.list(path)!!.forEach { n -> copyAssets(path, n, File(target, n)) }
        } else {
            if (!path.lowercase(Locale.ROOT).endsWith(".zip")) {
                var dest_name = name
                val nameSlash = name.indexOf("/")
                // Only the part of the name after its first slash is used, so a root asset
                // "a/b.txt" is written as b.txt.
                if (nameSlash >= 0) dest_name = name.substring(nameSlash + 1)
                copyStreamBuffered(assets.open(path), FileOutputStream(File(target.parentFile, dest_name)))
            }
        }
    }

    /**
     * An excluded path skips that asset or its whole subtree. Paths must match exactly as built
     * from atPath with File.separator.
     */
    private fun copyAssetsExcluding(parent: String?, name: String, target: File, excludeList: ArrayList<String>) {
        val path = if (parent != null) parent + File.separator + name else name
        if (excludeList.contains(path)) return
        val isDirectory = isAssetDirectory(path)

        if (isDirectory) {
            if (!target.exists()) target.mkdirs()
            assets.list(path)!!.forEach { n -> copyAssetsExcluding(path, n, File(target, n), excludeList) }
        } else {
            if (!path.lowercase(Locale.ROOT).endsWith(".zip")) {
                var dest_name = name
                val nameSlash = name.indexOf("/")
                if (nameSlash >= 0) dest_name = name.substring(nameSlash + 1)
                copyStreamBuffered(assets.open(path), FileOutputStream(File(target.parentFile, dest_name)))
            }
        }
    }

/**
 * A non-empty listing means a directory, and an asset that opens is a file. A
 * FileNotFoundException counts as a directory, so empty or missing paths are treated as
 * directories.
 */
private fun isAssetDirectory(s: String): Boolean {
    try {
        if (assets.list(s)!!.count() > 0) return true
        assets.open(s)
        return false
    } catch (e: FileNotFoundException) {
        return true
    }
}

/**
 * Data is copied in BUFFER_SIZE chunks until read returns 0 or less. Closing the buffered stream
 * also closes the target FileOutputStream.
 */
private fun copyBuffer(input: InputStream, output: OutputStream) {
    val outputBuffer = BufferedOutputStream(output)

    try {
        val buf = ByteArray(BUFFER_SIZE)
        while (true) {
            val sz = input.read(buf, 0, BUFFER_SIZE)
            if (sz <= 0) break
            outputBuffer.write(buf, 0, sz)
        }
        outputBuffer.flush()
    } finally {
        try {
            outputBuffer.close()
        } catch (e: IOException) {
        }
    }
}

fun copyAll() {
    copyAssets(null, assetPath, destination)
}

fun copyAllExcluding(excludeList: ArrayList<String>) {
    copyAssetsExcluding(null, assetPath, destination, excludeList)
}

    companion object CopierCompanion {
        private const val BUFFER_SIZE = 1024
    }
}
