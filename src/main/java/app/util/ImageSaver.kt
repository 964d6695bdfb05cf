package app.util

import a4.q_2
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import image.ImageLoader
import q4.h_2
import r4.p_2
import y3.a_2
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object ImageSaver {

    const val DOWNLOAD_PATH = "/example/downloadImg"


    /**
     * 设置通知父目录图库更新
     */
    fun scanMediaFile(context: Context, file: File?) {
        // Exceptions are printed and swallowed, so a failed scan never reaches the caller.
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
     * 拷贝文件
     */
    fun copyFile(srFile: File?, dtFile: File?) {
        var `is`: FileInputStream? = null
        var os: FileOutputStream? = null
        try {
            `is` = FileInputStream(srFile)
            os = FileOutputStream(dtFile)
            // Copies in 1 KB chunks until read returns -1. Errors are printed, not thrown.
            val buff = ByteArray(1024)
            var len = `is`.read(buff)
            while (len > 0) {
                os.write(buff, 0, len)
                len = `is`.read(buff)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                `is`?.close()
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Loads once to learn whether the image is a GIF, then fetches it again as a file to save.
     */
    fun downloadImage(context: Context, path: String?, listener: DownloadListener) {
        ImageLoader
                .j(context)
                .s(path)
                .n1(object : h_2<Drawable> {
                    override fun a(e: q_2?, model: Any, target: p_2<Drawable>, isFirstResource: Boolean): Boolean {
                        //加载失败的回调
                        return false
                    }

                    override fun b(resource: Drawable?, model: Any, target: p_2<Drawable>, dataSource: a_2, isFirstResource: Boolean): Boolean {
                        //这里判断是不是gif图
                        val isGifImage = resource is m4.c_2
                        loadAndSaveImage(context, path, isGifImage, listener)
                        return false
                    }
                })
                .B1()
    }

    /**
     * Copies the fetched file under DOWNLOAD_PATH on external storage.
     */
    fun loadAndSaveImage(context: Context, path: String?, isGifImage: Boolean, listener: DownloadListener) {
        com.bumptech.glide.c_2
                .E(context)
                .C(path)
                .n1(object : h_2<File> {
                    override fun a(e: q_2?, model: Any, target: p_2<File>, isFirstResource: Boolean): Boolean {
                        //加载失败的回调
                        return false
                    }

                    override fun b(resource: File, model: Any, target: p_2<File>, dataSource: a_2, isFirstResource: Boolean): Boolean {
                        val sd = Environment.getExternalStorageDirectory()
                        val destFile = File(sd, DOWNLOAD_PATH)
                        if (!destFile.exists()) {
                            destFile.mkdirs()
                        }
                        // A save at millisecond N becomes "N.gif" or "N.jpg". Two saves of the
                        // same type in one millisecond get the same name.
                        val fileName = (if (isGifImage) System.currentTimeMillis().toString() + ".gif" else System.currentTimeMillis().toString() + ".jpg").toString()

                        val desDirFile = File(destFile, fileName)
                        copyFile(resource, desDirFile)
                        // The outcome depends only on the source path text, not on whether the
                        // copy worked. onSuccess gets an empty string.
                        if (!TextUtils.isEmpty(resource.toString())) {
                            listener.onSuccess("")
                            // The scan runs after onSuccess so the gallery lists the new copy.
                            scanMediaFile(context, desDirFile)
                        } else {
                            listener.onFailure()
                        }
                        return false
                    }
                })
                .B1()

    }

    interface DownloadListener {
        fun onFailure()

        fun onSuccess(path: String?)
    }
}
