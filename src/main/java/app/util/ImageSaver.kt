/*
 * Saves a remote image into a folder under external storage in two stages. downloadImage loads the
 * path once through ImageLoader only to learn whether the result is a GifDrawable. It then hands
 * the same path to loadAndSaveImage, which fetches it again with Glide as a cached File. That file
 * is copied into DOWNLOAD_PATH under a millisecond-timestamp name, and the media scanner is
 * notified. The DownloadListener hears onFailure from a failed load at either stage or from a
 * failed copy.
 */
package app.util

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import app.image.ImageLoader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {

    /**
     * Resolved against the external storage root in loadAndSaveImage, and created there with
     * mkdirs when it is missing.
     */
    const val DOWNLOAD_PATH = "/example/downloadImg"


    /**
     * 设置通知父目录图库更新
     */
    fun scanMediaFile(context: Context, file: File?) {
        // Any exception is printed and swallowed, including one from a null file in Uri.fromFile,
        // so the caller never sees a failed scan request.
        try {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val uri = Uri.fromFile(file)
            intent.data = uri
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 拷贝文件; returns whether every byte was copied.
     */
    fun copyFile(srFile: File?, dtFile: File?): Boolean {
        // The name is backticked because is is a Kotlin keyword.
        var `is`: FileInputStream? = null
        var os: FileOutputStream? = null
        var copied = false
        try {
            `is` = FileInputStream(srFile)
            os = FileOutputStream(dtFile)
            // Copies in 1 KB chunks until read returns -1. Errors are printed, not thrown, and
            // make the result false.
            val buff = ByteArray(1024)
            var len = `is`.read(buff)
            while (len > 0) {
                os.write(buff, 0, len)
                len = `is`.read(buff)
            }
            // This is reached only when the loop ends without an exception, so a failed open, read
            // or write leaves the result false.
            copied = true
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Both streams are closed in finally so they are released whether or not the copy
            // succeeded.
            try {
                `is`?.close()
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return copied
    }

    fun downloadImage(context: Context, path: String?, listener: DownloadListener) {
        ImageLoader
                .with(context)
                .load(path)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        //加载失败的回调
                        listener.onFailure()
                        // Returning false keeps Glide's normal handling of the failure after the
                        // listener has been told.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        //这里判断是不是gif图
                        val isGifImage = resource is GifDrawable
                        // The GIF check only chooses the file extension, and the path is fetched a
                        // second time as a File.
                        loadAndSaveImage(context, path, isGifImage, listener)
                        return false
                    }
                })
                .submit()
    }

    fun loadAndSaveImage(context: Context, path: String?, isGifImage: Boolean, listener: DownloadListener) {
        Glide
                .with(context)
                .download(path)
                .listener(object : RequestListener<File> {
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<File>, isFirstResource: Boolean): Boolean {
                        //加载失败的回调
                        listener.onFailure()
                        return false
                    }

                    override fun onResourceReady(resource: File, model: Any, target: Target<File>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        // The target directory sits under the external storage root, joined with
                        // DOWNLOAD_PATH.
                        val sd = Environment.getExternalStorageDirectory()
                        val downloadDir = File(sd, DOWNLOAD_PATH)
                        if (!downloadDir.exists()) {
                            downloadDir.mkdirs()
                        }
                        // The extension follows the first stage's check, so a GIF fetched at
                        // millis 12345 is saved as 12345.gif and anything else as 12345.jpg.
                        val fileName = if (isGifImage) System.currentTimeMillis().toString() + ".gif" else System.currentTimeMillis().toString() + ".jpg"

                        val destFile = File(downloadDir, fileName)
                        // The outcome is whether the copy worked. onSuccess gets an empty string.
                        if (copyFile(resource, destFile)) {
                            listener.onSuccess("")
                            // The media scanner is told about the new file only after a successful
                            // copy, so galleries can list it.
                            scanMediaFile(context, destFile)
                        } else {
                            listener.onFailure()
                        }
                        return false
                    }
                })
                .submit()

    }

    interface DownloadListener {
        fun onFailure()

        fun onSuccess(path: String?)
    }
}
