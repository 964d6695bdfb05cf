/*
 * Launches the system camera app to capture a photo or video into a chosen file, and reports the
 * outcome to a listener. Callers use startCamera or startCameraWithPermission, which request
 * storage and camera permissions and then reach actionStart. actionStart creates the output file
 * path and opens this activity, whose initData builds the capture intent and forwards it to the
 * camera. Results come back in two hops: initData relays the camera's result code through
 * setResult, with -2 reserved for launch errors that carry a message under ERROR_EXTRA.
 * actionStart's callback then turns that code into onSuccess, onError or onCancel.
 */
package com.torrelia.mrjd.ui.select.view

import android.Manifest
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import base.BaseActivity
import core.ShareListener
import com.torrelia.mrjd.R
import aop.Log
import permission.Permission
import permission.PermissionUtils
import app.util.AppConfig
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 启动摄像头
 */
class CameraActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {}

    /**
     * 启动摄像头
     */
    override fun initData() {

        // VIDEO_EXTRA, set by actionStart, chooses between video and still capture; the same flag
        // picked the file extension in createOutputFile.
        val captureAction =
            if (getBoolean(VIDEO_EXTRA)) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE

        val intent = Intent()
        intent.action = captureAction

        // The page gives up with -2 when no app handles the capture action or any of the three
        // permissions is missing, so the caller gets onError with camera_launch_fail.
        if (intent.resolveActivity(packageManager) == null || !PermissionUtils.isGranted(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            // -2 表示出错
            setResult(
                -2,
                Intent().putExtra(ERROR_EXTRA, getString(R.string.camera_launch_fail))
            )

            // 回收页面
            finish()
            return
        }

        // A missing FILE_EXTRA is also reported as -2, with camera_image_error as the message.
        val outputFile: File = getSerializable(FILE_EXTRA) as File? ?: run {

            setResult(
                -2,
                Intent().putExtra(ERROR_EXTRA, getString(R.string.camera_image_error))
            )

            // 回收页面
            finish()
            return
        }

        val fileUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 适配 Android 7.0 文件权限问题
            FileProvider.getUriForFile(this, AppConfig.APPLICATION_ID + ".provider", outputFile)
        } else {
            Uri.fromFile(outputFile)
        }

        // 去系统的照相机
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The read and write grant flags added just above let the camera app write to the content
        // Uri passed as EXTRA_OUTPUT.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        startActivityForResult(
            intent,
            object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // The file goes to the media scanner only on success, so it appears in
                    // galleries. The result code is relayed to the caller either way.
                    if (resultCode == RESULT_OK) {
                        // 通知系统进行媒体扫描
                        MediaScannerConnection.scanFile(
                            applicationContext,
                            arrayOf(outputFile.path),
                            null,
                            null
                        )
                    }

                    // 返回结果
                    setResult(resultCode)

                    // 回收页面
                    finish()
                }
            }
        )

    }

    /**
     * The callback used by actionStart; onCancel has an empty default, so callers may leave it
     * out.
     */
    interface OnCameraListener {

        /**
         * 拍照完成
         */
        fun onSuccess(file: File)

        /**
         * 拍照失败
         */
        fun onError(details: String)

        /**
         * 选择取消
         */
        fun onCancel() {}
    }

    companion object {

        /**
         * Intent extra keys that actionStart writes and initData reads. ERROR_EXTRA is instead put
         * on the result intent sent back to actionStart.
         */
        const val FILE_EXTRA = "file"
        const val VIDEO_EXTRA = "video"
        const val ERROR_EXTRA = "error"

        /**
         * 创建存放拍摄文件
         */
        fun createOutputFile(isVideo: Boolean): File {
            // DCIM/Camera is preferred and is created if needed. If it is neither an existing
            // directory nor creatable, the file goes in the external storage root.
            val cameraPath =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
            val outputDir: File = if (cameraPath.exists() && cameraPath.isDirectory) {
                cameraPath
            } else if (cameraPath.mkdirs()) {
                cameraPath
            } else {
                Environment.getExternalStorageDirectory()
            }
            // Names take the form IMG_yyyyMMdd_HHmmss.jpg for photos or VID_yyyyMMdd_HHmmss.mp4
            // for videos.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(
                Date()
            )
            return File(
                outputDir,
                (if (isVideo) "VID_" else "IMG_") + timeStamp + if (isVideo) ".mp4" else ".jpg"
            )
        }

        /**
         * 打开相机
         */
        fun startCamera(activity: BaseActivity, listener: OnCameraListener?) {
            // This entry point always asks for a photo, never a video.
            startCameraWithPermission(activity, false, listener)
        }

        /**
         * 打开相机（动态权限申请）
         */
        fun startCameraWithPermission(
            activity: BaseActivity,
            isVideo: Boolean,
            listener: OnCameraListener?
        ) {
            // actionStart is reached only through onConfirm of the listener passed to
            // requestPermissions.
            activity.requestPermissions(
                activity,
                "拍照需要存储权限以及相机权限",
                object : ShareListener {
                    override fun onConfirm() {
                        actionStart(activity, isVideo, listener)
                    }
                },
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }

        /**
         * 启动拍照
         */
        @Log
        @Permission(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        fun actionStart(activity: BaseActivity, isVideo: Boolean, listener: OnCameraListener?) {
            // Only the path is chosen here, and the camera app fills the file. The file is kept in
            // this closure so the callback can check it afterwards.
            val file = createOutputFile(isVideo)
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra(FILE_EXTRA, file)
            intent.putExtra(VIDEO_EXTRA, isVideo)
            activity.startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    // With no listener, the outcome is ignored.
                    if (listener == null) {
                        return
                    }
                    // -2 maps to onError with the relayed message, or common_unknown_error if
                    // there is none. Any code other than -2 and RESULT_OK, such as a cancelled
                    // camera, maps to onCancel.
                    when (resultCode) {
                        // 拍照出错
                        -2 -> listener.onError(
                            data?.getStringExtra(ERROR_EXTRA) ?: activity.getString(
                                R.string.common_unknown_error
                            )
                        )

                        // RESULT_OK alone is not enough: if no file exists at the path, the
                        // capture counts as cancelled. For example, RESULT_OK with nothing written
                        // leads to onCancel.
                        RESULT_OK -> if (file.isFile) {
                            listener.onSuccess(file)
                        } else {
                            listener.onCancel()
                        }

                        else -> listener.onCancel()
                    }
                }
            })
        }
    }
}
