/*
 * Acts as a Picasso callback. On success it makes the target view visible and copies the loaded
 * bitmap into ImageCache under its URL, type and version, unless the source was already a local
 * file. On error with a remote source, it asks DefaultPics about the key made from URL, "_" and
 * version. If that check passes, it prefetches the image and, once saved, redisplays it through
 * applyImage.
 */
package app.web

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.auth2.DefaultPics
import com.squareup.picasso.Callback as ImageLoadingListener

open class ImageLoadCallback(val image: ImageCache.ImageInfo, private val imageView: ImageView?): ImageLoadingListener {
    override fun onError(e: Exception?) {
        AppLogger.log("image loading error. " + this.image.cachePath)

        val imgCache = ImageCache
        // File URIs are already local, so only remote sources get the prefetch retry.
        if (!imgCache.isFileUri(this.image.cachePath)) {
            val ver = this.image.version
            val path = this.image.getUrl()
            // Key example: path "img/a.png" with version 3 gives "img/a.png_3".
            if (DefaultPics.hasDefaultPic(path + "_" + ver)) {
                val uri = this
                // The callback itself is handed to the saved hook, so applyImage can reach its
                // private imageView and image.
                imgCache.prefetchImage(path, ver, onSaved = { applyImage(path, uri)})
            }
        }
    }

    override fun onSuccess() {
        if (imageView != null) {
            imageView.visibility = View.VISIBLE

            val imgCache = ImageCache
            if (!imgCache.isFileUri(this.image.cachePath)) {
                val path = image.getUrl()
                // Expects Picasso to have left a BitmapDrawable in the view. Any other drawable
                // type throws ClassCastException on this cast.
                val bitmap = (this.imageView.drawable as BitmapDrawable).bitmap
                imgCache.storeBitmap(path, bitmap, this.image.type, this.image.version)
            }

            showBitmap(image.getUrl(), this.imageView, (this.imageView.drawable as BitmapDrawable).bitmap)
        }
    }

    fun showBitmap(imageUri: String, view: ImageView, loadedImage: Bitmap) {
    }

    companion object {
        // Shows the image once the prefetched file is in the cache.
        private fun applyImage(path: String, uri: ImageLoadCallback) {
            val imgCache = ImageCache
            // Nothing is shown if the prefetch left no cached file or the callback was built
            // without a view.
            if ( imgCache.isFileCached(path) ) {
                if (uri.imageView != null) {
                    imgCache.displayImage(uri.imageView, uri.image)
                }
            }
        }
    }
}
