/*
 * Reports whether a path appears as a top-level key in default_pics.json under the default_pics
 * directory, rereading and parsing the file on every call.
 */
package app.auth2

import app.web.AppLog
import app.web.FileUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * デフォルト画像パス判定ヘルパ。
 */
abstract class DefaultPics {

    companion object {

        /**
         * default_pics.json に [targetPath] のキーが含まれていれば true を返す。
         * ファイルがない場合や JSON を読めない場合は false。
         */
        fun hasDefaultPic(targetPath: String): Boolean {
            val dir = FileUtil.getDirectoryPath("default_pics")
            val file = File(dir, "default_pics.json")
            if (!file.exists()) {
                return false
            }

            val json = FileUtil.readFile(file)
            return try {
                // Only key presence is tested; the value stored under the key is ignored.
                JSONObject(json).has(targetPath)
            } catch (e: JSONException) {
                AppLog.warn(e.message, throwable = e)
                false
            }
        }
    }
}
