/*
 * Decides, for an image view, whether to show a bundled asset, a file in the "screen_image_cash"
 * directory or a network copy, and loads the chosen source with Picasso. Freshness comes from
 * comparing the caller's version with the one recorded in a JSON meta file per CacheType: readMeta
 * and readVersion read that file, storeBitmap saves the bitmap and then saveMeta writes the
 * version, and isCacheUsable does the comparison. displayImage is the way in for showing images,
 * while cacheBitmap and prefetchImage fill the cache. downloadCdxImage fetches a remote image and
 * writes it, with its version, under the CDX paths.
 */
package app.web

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.auth2.AppVersionUtils
import app.auth2.DefaultPics
import app.config.AppConfig
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.setting.res
import app.config.RemoteConfig
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * 画像キャッシュ管理クラス
 *
 * Picassoと連携して画像をキャッシュ・読み込みするクラス
 */
object ImageCache {
    /**
     * Describes one image to show. getUrl picks imageUrl or offImageUrl by isOn, and each load in
     * this object first overwrites cachePath with the exact URI it hands to Picasso.
     */
    abstract class ImageInfo {
        /**
         * 保存先となるキャッシュパス
         */
        var cachePath: String = ""
        /**
         * キャッシュ種別取得
         */
        abstract val type: CacheType
        /**
         * バージョン取得
         */
        abstract val version: Long
        /**
         * オフ時の画像のURL取得
         */
        abstract val offImageUrl: String
        /**
         * 通常の画像のURL取得
         */
        abstract val imageUrl: String
        /**
         * 表示対象の画像のURL取得（オン・オフにより切り替わる）
         */
        fun getUrl(): String {
            return if (isOn()) imageUrl else offImageUrl
        }
        /**
         * 画像がオンかどうかの判定
         */
        abstract fun isOn(): Boolean
    }
    /**
     * ImageInfo with fixed values whose on/off state is the constructor flag. Its cache type is
     * always VERSION, so its versions are looked up in the VERSION meta file.
     */
    class SimpleImageInfo(override val imageUrl: String, override val offImageUrl: String, override val version: Long, private val enabled: Boolean) :
        ImageInfo() {
        override val type: CacheType
            get() = CacheType.VERSION
        override fun isOn(): Boolean {
            return enabled
        }
    }

    /**
     * Each constant's name is also the file name of its meta JSON inside "screen_image_cash", so
     * VERSION and INTERVAL keep separate version records for the same URL.
     */
    enum class CacheType {
        VERSION, // 最新の画像のバージョン判定
        INTERVAL
    }

    /**
     * Blank URLs are skipped, so no empty entry is written.
     */
    private fun recordUrl(url: String) {
        if (url.isBlank()) return
        FileUtil.saveString("screen_image_cash", url)
    }

    /**
     * ファイルの存在有無の確認
     */
    fun isFileCached(url: String): Boolean {
        if (url.isBlank()) return false
        // Only the file name derived from the URL is used, so URLs that FileUtil.getFileName maps
        // to the same name share one cache file.
        val fileName: String = FileUtil.getFileName(url)
        val filePath = FileUtil.getFilePath("screen_image_cash", fileName)
        if (FileUtil.fileExists(filePath)) {
            //ファイルが存在する場合
            AppLogger.debug("ファイルがすでに存在する：" + filePath)
            return true
        } else {
            //ファイルが存在しない場合
            AppLogger.debug("ファイルが存在しない：" + filePath)
            return false
        }
    }

    /**
     * file:スキームのURIかどうかの判定
     */
    fun isFileUri(imageUri: String): Boolean {
        val isCacheUri =  imageUri.startsWith("file:")
        return isCacheUri
    }

    /**
     * A null view or a null listener is logged and ignored rather than thrown. The ImageInfo is
     * read from listener.image, and whichever branch loads the image sets that object's cachePath.
     */
    private fun loadImage(view: ImageView?, listener: ImageLoadCallback?) {
        if(view == null) {
            AppLogger.debug("画像読込みエラー：表示対象のimageViewがnull")
            return
        }
        if(listener == null) {
            AppLogger.debug("画像読み込みエラー：listenerがnull")
            return
        }
        val info: ImageInfo = listener.image
        val imageUrl: String = info.getUrl()
        if(imageUrl.isBlank()) {
            AppLogger.debug("画像読み込みエラー：画像URLなし")
            return
        }
        // A URL that still holds an unreplaced "${" placeholder is not loaded at all, so nothing
        // is done to the view.
        if(imageUrl.contains("\${")) {
            AppLogger.debug("動的レイアウト変数の状態のため処理中断")
            return
        }
        // Bundled images are keyed by the URL, then "_", then the version, e.g. "a.png_3". The
        // bundled copy is used when no cache file exists yet or when the given version is newer
        // than the recorded one; otherwise the file or network path below is used.
        if(DefaultPics.hasDefaultPic(imageUrl + "_" + info.version)
            && (!isFileCached(imageUrl) || isCacheUsable(imageUrl, info.type, info.version))) {
            AppLogger.debug("アプリ持ち画像を使用する imageUrl:$imageUrl")
            loadBundledImage(info, view)
            return
        }
        // Example: with version 5 recorded, info.version 5 and a cached file present, this gives
        // false and the file branch runs. With info.version 6, or with no file, it gives true and
        // the network URL is loaded.
        if (shouldDownload(imageUrl, info.type, info.version)) {
            AppLogger.debug("read image by network $imageUrl")
            // After a load, cachePath tells which source was used: the network URL here, a file
            // URI below, or an asset URI in loadBundledImage.
            info.cachePath = imageUrl
            Picasso.get()
                    .load(imageUrl)
                    .into(view, ImageLoadCallback(info, view))
        } else { // File uri
            AppLogger.debug("read image by file cache $imageUrl")
            info.cachePath = "file://" + FileUtil.getFilePath("screen_image_cash", FileUtil.getFileName(imageUrl))
            Picasso.get()
                    .load(info.cachePath)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(view, ImageLoadCallback(info, view))
        }
    }

    /**
     * True when the given version is newer than the recorded one or when no cache file exists.
     * False only for a cached file whose recorded version is equal or higher.
     */
    private fun shouldDownload(imageUrl: String, type: CacheType, version: Long): Boolean {
        val isCacheAvailable = isCacheUsable(imageUrl, type, version)
        val isCachedFile = isFileCached(imageUrl)
        return isCacheAvailable || !isCachedFile
    }

    // 記録済みのバージョンより新しいバージョンの場合のみtrue
    private fun isCacheUsable(imageUrl: String, type: CacheType, version: Long): Boolean {
        // -1 means that nothing is recorded for this URL in this type's meta file, or that the
        // file could not be read.
        val srvVersion: Long = readVersion(type, imageUrl)
        AppLogger.debug("current:" + version + " srv:" + srvVersion + " imageUrl:" + imageUrl)
        // A caller version of -1 is never treated as newer, whatever is recorded.
        if (version == -1L) {
            AppLogger.debug("カレントバージョンなし : キャッシュクリア")
            return false
        }
        if (version < srvVersion) {
            AppLogger.debug("カレントバージョン < 現在のバージョン : キャッシュクリア")
        } else {
            AppLogger.debug("カレントバージョン >= 現在のバージョン : キャッシュ使用")
        }
        // The comparison is strict. With 3 recorded, a given version of 4 returns true and 3
        // returns false. With nothing recorded (-1), any version of 0 or more returns true.
        return version > srvVersion
    }

    private fun loadBundledImage(info: ImageInfo, view: ImageView) {
        var imageUrl = info.getUrl()
        // Keeps only the part after "resources/images/" and then re-adds that prefix, so
        // "x/resources/images/btn.png" and "btn.png" both map to the asset
        // resources/images/btn.png.
        if (imageUrl.contains("resources/images/")) {
            imageUrl = imageUrl.substring(imageUrl.indexOf("resources/images/") + "resources/images/".length)
        }
        val relativePath = "resources/images/$imageUrl"
        val assetPath = "file:///android_asset/$relativePath"
        info.cachePath = assetPath
        Picasso.get()
            .load(info.cachePath)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .into(view, ImageLoadCallback(info, view))
    }

    /**
     * assetの画像を非同期でキャッシュし、完了後にonSavedを呼び出す
     */
    fun prefetchImage(imageUrl: String, version: Long?, onSaved: ()->Unit) {
        // The AssetManager is taken before the async call and captured by the work lambda.
        val assets = AppConfig.getContext().assets
        AppVersionUtils.utils.runAsyncWithPost({
            // The prefix length is passed so cacheAssetImage can cut everything up to and
            // including "resources/images/". onSaved is given as the second lambda of
            // runAsyncWithPost, wrapped by invokeCallback.
            cacheAssetImage(imageUrl, "resources/images/".length, assets, version)
        }, { invokeCallback(onSaved) })
    }

    fun displayImage(imageView: ImageView, imageInfo: ImageInfo) {
        // This callback only carries the ImageInfo into loadImage, which reads it back through
        // listener.image. Each Picasso request gets its own new ImageLoadCallback.
        loadImage(imageView, ImageLoadCallback(imageInfo, imageView))
    }

    private fun saveDownloadedFile(response: SuccessResponse, image: String, cdxVersion: Int) {
        // A response without data writes nothing and records no version.
        val data = response.data ?: return
        val localFilePath = res().localCdxImagePath() + "/" + image
        val localFile = File(localFilePath)
        // Any existing file is deleted first and missing parent directories are created, so the
        // copy writes a fresh file at localCdxImagePath()/image.
        if (localFile.exists()) localFile.delete()
        localFile.parentFile?.mkdirs()
        // ダウンロードデータの書き込み
        ByteArrayInputStream(data).use { inputStream ->
            FileUtil.copyToFile(inputStream, localFile)
            // 画像ダウンロード成功 バージョン保存
            CommonDataProvider.saveCdxImageVersion(image, cdxVersion)
            // 上層へコピー
            val upperFilePath = res().localCdxAssetsPath() + "/" + image
            // The version is saved only after the bytes are copied, and the file is then
            // duplicated under the assets path. If copyToFile throws, neither of these steps runs.
            FileUtil.copyFile(localFilePath, upperFilePath)
            AppLogger.debug("キャッシュ登録 : $image")
        }
    }

    private fun saveMeta(type: CacheType, imageUrl: String, version: Long?) {
        val json = readMeta(type)
        // If readMeta failed, nothing is written and the version is not recorded.
        if (json != null) {
            // A null version makes JSONObject.put remove the URL's entry, so readVersion later
            // returns -1 for that URL.
            json.put(imageUrl, version)
            val ver = json.toString()
            if (!ver.isBlank()) {
                try {
                    val inputStream: InputStream = ByteArrayInputStream(ver.toByteArray(charset("UTF-8")))
                    // The whole object is rewritten on each call, so every URL recorded for this
                    // type lives in one file.
                    FileUtil.copyToFile(inputStream, File(FileUtil.getFilePath("screen_image_cash", type.name)))
                } catch (e: IOException) {
                    AppLogger.error(e.message, null , e)
                }
            }
            AppLogger.debug("キャッシュ登録 : $imageUrl=$version")
        }
    }

    private fun readVersion(type: CacheType, imageUrl: String): Long {
        // An unreadable meta file and a missing key both give -1, which isCacheUsable treats as
        // nothing recorded.
        val json = readMeta(type) ?: return -1L
        if (json.has(imageUrl)) {
            return json.getLong(imageUrl)
        }
        return -1L
    }

    private fun readMeta(type: CacheType): JSONObject? {
        try {
            val json = FileUtil.readText(File(FileUtil.getFilePath("screen_image_cash", type.name)))
            // A blank file yields an empty object, so the first saveMeta starts a new record. A
            // read or parse error is logged and returns null.
            return if (json.isBlank()) {
                JSONObject()
            } else {
                JSONObject(json)
            }
        } catch (e: Exception) {
            AppLogger.error(null, null , e)
        }
        return null
    }

    private fun cacheAssetImage(imageUrl: String, subLen: Int, assets: AssetManager, version: Long?) {
        try {
            // subLen is the length of "resources/images/", so the asset name is whatever follows
            // that prefix. A URL without the prefix is used unchanged as the asset name.
            val assetName = if (imageUrl.contains("resources/images/")) {
                imageUrl.substring(imageUrl.indexOf("resources/images/") + subLen)
            } else {
                imageUrl
            }
            val inputStream = assets.open("resources/images/" + assetName)
            val bitmap = BitmapFactory.decodeStream(inputStream)
            if(imageUrl.isBlank()) return
            // A null version is stored as 0, and cacheBitmap decides whether the file is written.
            ImageCache.cacheBitmap(imageUrl, bitmap!!, CacheType.VERSION, version ?: 0L)
        }
        catch(e: IOException) {
            // An asset that cannot be opened is only logged, and nothing is cached.
            AppLogger.error("デフォルト画像保存失敗：" + imageUrl + ":" + e.message, null , e)
        }
    }

    private fun invokeCallback(cb: () -> Unit) {
        cb()
    }

    /**
     * ビットマップのキャッシュ
     *
     * 処理概要
     * バージョンが新しい場合、またはファイルが未保存の場合に保存する
     */
    fun cacheBitmap(url: String, saveImage: Bitmap, type: CacheType, version: Long) {
        // If a file is already present and the given version is newer than the recorded one, the
        // URL is recorded and the code falls through to overwrite the file. If the version is
        // equal or older, it returns without writing. With no file, the bitmap is always stored.
        // Example: with 2 recorded and a file present, version 3 writes and version 2 skips.
        val isCacheAvailable = isCacheUsable(url, type, version)
        val isCachedFile = isFileCached(url)
        if(isCacheAvailable && isCachedFile) {
            recordUrl(url)
        }

        if(!isCacheAvailable && isCachedFile) {
            //キャッシュが使用されず、すでにキャッシュファイルが存在しているため何もしない
            return;
        }
        storeBitmap(url, saveImage, type, version)
    }

    fun storeBitmap(imageUrl: String, saveImage: Bitmap, type: CacheType, version: Long?) {
        if(imageUrl.isBlank()) return
        // The file is saved first, then saveMeta records the version under the same URL string
        // that readVersion looks up.
        FileUtil.saveBitmap(saveImage, "screen_image_cash", imageUrl)
        saveMeta(type, imageUrl, version)
    }

    /**
     * CDX画像ダウンロード処理
     */
    fun downloadCdxImage(image: String, cdxVersion: Int) {
        // An empty base URL from RemoteConfig stops the download before any request is sent.
        val url = RemoteConfig.getString("URL_CDX_IMAGE_BASE")
        if (url.isEmpty()) {
            AppLogger.debug("マスタJSONからURLが取得できないのでCDX画像ダウンロードを中断")
            return
        }
        val imageUrl = "$url/$image"
        val req = ApiRequest().apply {
            this.url = imageUrl
            method = HttpMethod.GET
            bodyType = BodyType.IMAGE
        }
        // Only the success callback does work: it passes the bytes and cdxVersion to
        // saveDownloadedFile. The image name is both the path under the base URL and the path
        // under the local CDX directories.
        HttpClient.request2(req, { response -> onImageDownloaded(image, cdxVersion, response) }, { error -> onDownloadFailed(error)}, {error -> onDownloadComplete(error)})
    }

    private fun onDownloadComplete(error: ErrorResponse) {

    }

    private fun onDownloadFailed(error: ErrorResponse) {

    }

    private fun onImageDownloaded(
        image: String,
        cdxVersion: Int,
        response: SuccessResponse
    ) {
        ImageCache.saveDownloadedFile(response, image, cdxVersion)
    }

}
