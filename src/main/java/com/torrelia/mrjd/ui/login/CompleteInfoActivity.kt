/*
 * Lets a newly logged-in user set a nickname and an optional avatar before reaching HomeActivity.
 * The login result arrives as a JSON string extra and is parsed into loginBean to pre-fill the
 * nickname. The avatar comes from the album or the camera, and its local path is kept in
 * avatarPath. On submit, an unchanged profile skips the network. A chosen avatar is first uploaded
 * to object storage and its URL is passed to uploadInfo; otherwise uploadInfo is called with an
 * empty image. Skip and every successful path start HomeActivity and finish this screen.
 */
package com.torrelia.mrjd.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import base.BaseActivity
import app.callback.HttpCallback
import com.hjq.shape.layout.ShapeLinearLayout
import com.hjq.shape.view.ShapeImageView
import com.lib.widget.view.RegexEditText
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.info.UploadInfoApi
import com.torrelia.mrjd.http.api.login.LoginApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.home.view.HomeActivity
import com.torrelia.mrjd.ui.select.view.CameraActivity
import com.torrelia.mrjd.ui.select.view.ImageCropActivity
import com.torrelia.mrjd.ui.select.view.ImageSelectActivity
import file.UriFile
import app.http.HttpClientHolder
import http.HttpUtils
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.image.ImageLoader
import j3.b_2
import j3.f_2
import java.io.File
import java.net.URI
import java.net.URISyntaxException
import java.util.UUID
import app.gson.GsonHolder
import q3.y1_2
import q3.z1_2
import oss.OssUploader

class CompleteInfoActivity : BaseActivity() {

    /** 头像 */
    private val avatarView: ShapeImageView? by lazy { findViewById(R.id.iv_complete_info_avatar) }
    /** 用户名输入框 */
    private val nameInput: RegexEditText? by lazy { findViewById(R.id.et_complete_info_name) }
    /** 输入框布局 */
    private val nicknameLayout: ShapeLinearLayout? by lazy { findViewById(R.id.ll_complete_info_nikename) }

    /**
     * Local path of the chosen avatar, where empty means none was picked. It decides both the
     * no-network shortcut and whether uploadAvatar runs. The album, camera and crop callbacks each
     * overwrite it.
     */
    private var avatarPath = ""

    /**
     * Null when no info extra was found. In that case, submitting without an avatar goes straight
     * home whatever the name is.
     */
    private var loginBean:LoginApi.Bean? = null

    override fun getLayoutId(): Int {
        return R.layout.complete_info_activity
    }



    override fun initData() {

        // Reads the value stored under KEY_INFO_DATA, the same key that start() uses for the
        // extra.
        val infoData = getStringValue(KEY_INFO_DATA)

        loginBean = if (infoData != null) {
            GsonHolder.gson().fromJson(infoData, LoginApi.Bean::class.java)
        } else {
            null
        }
        // The round app logo is only a placeholder image. avatarPath stays empty, so the logo is
        // never uploaded.
        ImageLoader
            .with(getContext())
            .load(R.mipmap.app_logo_round)
            .circleCrop()
            .into(avatarView!!);
        nameInput?.setText(loginBean?.nickname)
    }

   override fun initView() {
        // 设置点击监听
        setOnClickListener(R.id.tv_complete_info_skip, R.id.tv_complete_info_album,
            R.id.tv_complete_info_cream, R.id.iv_complete_info_end)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_complete_info_skip -> {
                HomeActivity.start(getActivity()!!)
                finish()
            }

            R.id.tv_complete_info_album -> {
                ImageSelectActivity.start(this, object : ImageSelectActivity.OnImageSelectListener {

                    override fun onSelected(data: List<String>) {
                        // Only the first path of the returned list is kept.
                        avatarPath = data[0]
                            ImageLoader
                            .with(this@CompleteInfoActivity)
                            .load(avatarPath)
                            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                            .into(avatarView!!)
                    }

                })
            }




            R.id.tv_complete_info_cream -> {
                CameraActivity.startCamera(this, object : CameraActivity.OnCameraListener {
                    override fun onError(details: String) {
                        toast(details)
                    };

                    override fun onSuccess(file: File) {
                        // Both the image load and the avatarPath assignment wait 1000 ms. A submit
                        // within that second still sees the previous avatarPath.
                        postDelayed({
                            avatarPath = file.path
                            ImageLoader
                                .with(this@CompleteInfoActivity)
                                .load(avatarPath)
                                .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                                .into(avatarView!!)
                        }, 1000)
                    }

                })
            }

            R.id.iv_complete_info_end -> {
                // 验证输入是否合法
                if (TextUtils.isEmpty(nameInput?.text)) {
                    nicknameLayout?.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim))
                    toast(R.string.common_name_input_error)
                    return
                }

                // 隐藏软键盘
                hideKeyboard(currentFocus)

                // Example with a bean nickname of "Ann": with no avatar and the name still "Ann",
                // this goes home with no request. Changing the name to "Bo" calls uploadInfo("").
                // Picking any avatar calls uploadAvatar whatever the name is.
                if (TextUtils.isEmpty(avatarPath)&&
                    (loginBean == null ||
                    nameInput?.text.toString() == loginBean?.nickname)
                    ){
                    HomeActivity.start(getActivity()!!)
                    finish()
                }else{
                    if (!TextUtils.isEmpty(avatarPath)){
                        uploadAvatar()
                    }else{
                        uploadInfo("")
                    }
                }


            }
            else -> {}
        }
    }

    /**
     * 上传头像图片
     */
    private fun uploadAvatar(){
        showDialog();
        // The object key is a random UUID plus the source file's extension, taken from the last
        // '.' with commas removed. For example, "/x/photo.jpg" becomes "<uuid>.jpg".
        OssUploader.getInstance().upload(
            OssUploader.BUCKET_NAME,
            "${UUID.randomUUID().toString()}${avatarPath.substring(avatarPath.lastIndexOf(".")).replace(",".toRegex(), "")}",
            avatarPath,
            OssUploader.UPLOAD_DIR,
            object :OssUploader.UploadCallback {

                override fun onFailure(request: y1_2?, clientException: b_2?, serviceException: f_2?) {
                    // These callbacks touch toasts, the dialog and views, so each one is posted
                    // with runOnUiThread to run on the main thread, whichever thread the uploader
                    // calls from.
                    runOnUiThread {
                        toast(R.string.upload_fail)
                        hideDialog()
                    }
                }

                override fun onProgress(request: y1_2?, currentSize: Long, totalSize: Long) {
                    runOnUiThread {
                        HttpUtils.getProgress(totalSize,currentSize)
                    }
                }

                override fun onSuccess(request: y1_2?, result: z1_2?) {
                    runOnUiThread {
                        // The avatar URL is built from SCHEME, then request.e(), a dot, ENDPOINT,
                        // a slash and request.i(). This string is what uploadInfo sends as the
                        // image.
                        uploadInfo("${OssUploader.SCHEME}${request?.e()}.${OssUploader.ENDPOINT}/${request?.i()}")
                    }
                }

            })
    }

    /**
     * 裁剪图片
     */
    private fun cropAvatar(sourceFile: File) {
        //image Crop

        ImageCropActivity.start(this, sourceFile,1,1,object : ImageCropActivity.OnImageCropListener {

            // On a crop error, the uncropped source file becomes the avatar, so a failed crop
            // still leaves a picture selected.
            override fun onError(details: String) {
                avatarPath = sourceFile.path
                ImageLoader
                    .with(this@CompleteInfoActivity)
                    .load(avatarPath)
                    .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(avatarView!!)

            }

            override fun onUriReady(fileUri: Uri, fileName: String) {
                // From Android Q onward, the crop result Uri is wrapped as a UriFile. Below Q, the
                // Uri string is parsed as a java.net.URI into a File, and if parsing throws, the
                // raw string is used as a path.
                val outputFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    UriFile(this@CompleteInfoActivity.getActivity(), fileUri, fileName)
                } else {
                    try {
                        File(URI(fileUri.toString()))
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                        File(fileUri.toString())
                    }
                }
                avatarPath = outputFile.path
                ImageLoader
                    .with(this@CompleteInfoActivity)
                    .load(avatarPath)
                    .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(avatarView!!)
            }

        })

    }

    /**
     * 上传用户信息
     */
    private fun uploadInfo(img:String){
        // Sends the current name, the image URL (empty when there is no new avatar), and null for
        // the third Bean field. On success it shows a toast, opens HomeActivity and finishes.
        HttpClientHolder.post(this)
            .api(UploadInfoApi().setUser(
                UploadInfoApi.Bean(
                    nameInput?.text.toString(),
                    img,
                    null
                )
            ))
            .request(object : HttpCallback<HttpData<Any?>>(this) {
                override fun onSucceed(result: HttpData<Any?>) {
                    toast(R.string.save_success)
                    HomeActivity.start(getActivity()!!)
                    finish()
                }
            })
    }
    companion object{

        /**
         * Extra key shared by start(), which writes it, and initData(), which reads it back.
         */
        private const val KEY_INFO_DATA = "infoData"
        @JvmStatic
        fun start(context: Context,data: String) {
            val starter = Intent(context, CompleteInfoActivity::class.java)
            starter.putExtra(KEY_INFO_DATA, data)
            // As in BindPhoneActivity, a non-Activity context needs FLAG_ACTIVITY_NEW_TASK to
            // start this screen.
            if (context !is Activity) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)


        }


    }

}
