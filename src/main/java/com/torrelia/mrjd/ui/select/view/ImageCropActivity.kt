/*
 * Hands an image file to the system crop screen and reports the cropped image back to the caller.
 * start launches this screen with the file and aspect ratio, and its callback maps this screen's
 * result to the listener. initData turns the file into a FileProvider uri, builds the crop intent,
 * makes an output location with createOutputUri and launches the crop app. The crop app's result
 * becomes this screen's result: OK with uri and name, CANCELED, or RESULT_ERROR from
 * finishWithError, which start turns into onUriReady, onCancel or onError.
 */
package com.torrelia.mrjd.ui.select.view

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.util.AppConfig
import base.BaseActivity
import com.torrelia.mrjd.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 裁剪图片：交给系统的裁剪页面
 */
class ImageCropActivity : BaseActivity() {

    companion object {

        /**
         * Extra keys shared by start, which writes the request and reads the result, and by
         * initData and finishWithError, which read the request and write the result.
         */
        private const val FILE_EXTRA = "file"
        private const val RATIO_X_EXTRA = "cropRatioX"
        private const val RATIO_Y_EXTRA = "cropRatioY"
        private const val FILE_URI_EXTRA = "fileUri"
        private const val FILE_NAME_EXTRA = "fileName"
        private const val ERROR_EXTRA = "error"

        /** 出错的结果码 */
        private const val RESULT_ERROR = -2

        /** 按 cropRatioX:cropRatioY 裁剪 file（比例不大于 0 时不限） */
        fun start(activity: BaseActivity, file: File, cropRatioX: Int, cropRatioY: Int, listener: OnImageCropListener) {
            val intent = Intent(activity, ImageCropActivity::class.java)
            intent.putExtra(FILE_EXTRA, file)
            intent.putExtra(RATIO_X_EXTRA, cropRatioX)
            intent.putExtra(RATIO_Y_EXTRA, cropRatioY)
            activity.startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val fileUri = data?.getParcelableExtra<Uri>(FILE_URI_EXTRA)
                            val fileName = data?.getStringExtra(FILE_NAME_EXTRA)
                            // An OK result missing either extra is treated as a cancel, so
                            // onUriReady gets both values.
                            if (fileUri != null && fileName != null) {
                                listener.onUriReady(fileUri, fileName)
                            } else {
                                listener.onCancel()
                            }
                        }
                        // 无法裁剪
                        RESULT_ERROR -> listener.onError(
                            data?.getStringExtra(ERROR_EXTRA) ?: activity.getString(R.string.image_crop_error)
                        )
                        else -> listener.onCancel()
                    }
                }
            })
        }
    }

    /**
     * No layout id is given, since this screen only launches the crop app and then finishes.
     */
    override fun getLayoutId(): Int {
        return 0
    }

    override fun initData() {
        // A missing extra, or a path that is not a regular file, gives a null uri and so
        // finishWithError below.
        val sourceFile = getSerializable(FILE_EXTRA) as File?
        val sourceUri = try {
            // The authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            if (sourceFile == null || !sourceFile.isFile) null
            else FileProvider.getUriForFile(this, AppConfig.APPLICATION_ID + ".provider", sourceFile)
        } catch (e: IllegalArgumentException) {
            // 文件不在 FileProvider 的路径里
            null
        }
        if (sourceUri == null) {
            finishWithError()
            return
        }

        // start always puts both ratios, so the 0 default only matters if the extras are lost.
        val cropRatioX = intent.getIntExtra(RATIO_X_EXTRA, 0)
        val cropRatioY = intent.getIntExtra(RATIO_Y_EXTRA, 0)

        // This crop action is not a public platform action, so whether any app answers depends on
        // the device; resolveActivity below checks that.
        val cropIntent = Intent("com.android.camera.action.CROP")
        cropIntent.setDataAndType(sourceUri, "image/*")
        // The grant flags let the crop app read the FileProvider uri, which other apps can't open
        // otherwise.
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        cropIntent.putExtra("crop", "true")
        // Aspect extras go out only when both sides are positive: ratios 4 and 3 lock a 4:3 box,
        // while 0 or a negative value on either side leaves the crop free.
        if (cropRatioX > 0 && cropRatioY > 0) {
            cropIntent.putExtra("aspectX", cropRatioX)
            cropIntent.putExtra("aspectY", cropRatioY)
        }
        cropIntent.putExtra("scale", true)
        // With return-data false the cropped image is written to EXTRA_OUTPUT rather than returned
        // as a bitmap, which is why the result intent's data is never read.
        cropIntent.putExtra("return-data", false)
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())

        // 没有能裁剪的应用
        if (cropIntent.resolveActivity(packageManager) == null) {
            finishWithError()
            return
        }

        // The name is the local time to the second plus .jpg, and is returned to the caller as
        // fileName.
        val fileName = "CROP_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + ".jpg"
        // On Q and above this inserts a MediaStore row before cropping, which the cancel branch
        // below deletes again.
        val outputUri = createOutputUri(fileName)
        if (outputUri == null) {
            finishWithError()
            return
        }
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
        // Grant flags also cover uris listed in clipData, which is how the write grant reaches the
        // output uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 让裁剪应用也能写入输出 uri
            cropIntent.clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri)
        }

        startActivityForResult(cropIntent, object : BaseActivity.OnActivityCallback {
            override fun onActivityResult(resultCode: Int, data: Intent?) {
                // Only the result code is checked; the output uri chosen here is what goes back to
                // the caller.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, Intent()
                        .putExtra(FILE_URI_EXTRA, outputUri)
                        .putExtra(FILE_NAME_EXTRA, fileName))
                } else {
                    // Below Q nothing was inserted into MediaStore, so there is nothing to remove.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // 删掉没用上的媒体记录
                        contentResolver.delete(outputUri, null, null)
                    }
                    setResult(RESULT_CANCELED)
                }
                // The screen closes after any crop result, handing control to the callback set up
                // in start.
                finish()
            }
        })
    }

    /** 输出位置：Q 及以上是相册里的 MediaStore uri，以下是应用外部图片目录里的文件 */
    private fun createOutputUri(fileName: String): Uri? {
        // Shared storage under Pictures; insert may return null, which initData treats as an
        // error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        }
        // getExternalFilesDir returns null when external storage is unavailable, which also ends
        // in an error.
        val outputDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        return Uri.fromFile(File(outputDir, fileName))
    }

    private fun finishWithError() {
        // start reads this message from ERROR_EXTRA and falls back to the same string if it is
        // missing.
        setResult(RESULT_ERROR, Intent().putExtra(ERROR_EXTRA, getString(R.string.image_crop_error)))
        finish()
    }

    /**
     * onCancel has an empty default, so callers only need onError and onUriReady.
     */
    interface OnImageCropListener {

        /** 无法裁剪（没有裁剪应用或读不到图片），details 为原因；调用方可改用原图 */
        fun onError(details: String)

        /** 裁剪完成：fileUri 在 Q 及以上是 MediaStore uri，以下是 file uri */
        fun onUriReady(fileUri: Uri, fileName: String)

        /** 取消裁剪 */
        fun onCancel() {}
    }
}
