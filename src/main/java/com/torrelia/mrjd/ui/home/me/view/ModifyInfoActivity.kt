/*
 * Lets the user edit their profile: avatar and nickname, plus either binding a phone number or
 * changing an existing one, and linking WeChat. The profile arrives as JSON in the launch intent.
 * initData decodes it once, fills the views and sets isBindMode, which decides which phone panel
 * is visible and which request the phone save button sends. Each SMS button requests a code and
 * starts only its own countdown once the server accepts. Successful saves post to the "meRefresh"
 * LiveEventBus channel, and all but the WeChat link also close the screen.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hjq.shape.view.ShapeEditText
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lib.widget.view.CountdownView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.GetCodeApi
import com.torrelia.mrjd.http.api.info.UploadInfoApi
import com.torrelia.mrjd.http.api.info.UserInfoApi
import com.torrelia.mrjd.http.api.login.BindPhoneApi
import com.torrelia.mrjd.http.api.login.BindWeChatApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.select.view.ImageSelectActivity
import aop.SingleClick
import base.BaseActivity
import app.callback.HttpCallback
import app.gson.GsonHolder
import app.http.HttpClientHolder
import app.image.ImageLoader
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import http.HttpUtils
import social.LoginManager
import social.LoginPlatform
import social.ThirdPartyLogin
import oss.OssUploader
import java.util.UUID

// 修改信息界面
class ModifyInfoActivity : BaseActivity(), ThirdPartyLogin.ThirdPartyLoginCallback {

    companion object {
        /**
         * Extra key holding the UserInfoApi.Bean JSON that initData decodes.
         */
        const val MINE_DATA: String = "mineData"

        fun start(context: Context, mineData: String) {
            val intent = Intent(context, ModifyInfoActivity::class.java)
            intent.putExtra(MINE_DATA, mineData)
            // A non-Activity context has no task to push onto, so Android needs
            // FLAG_ACTIVITY_NEW_TASK to start the activity from it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    // 用户信息
    private var userInfo: UserInfoApi.Bean? = null

    // 原始手机号
    private var originalPhone: String? = null

    // 是否需要绑定手机号，否则为变更手机号码
    private var isBindMode = false

    // 头像路径
    private var avatarPath: String? = null

    private val avatarImage: ImageView by lazy { findViewById(R.id.iv_modify_info_avatar) }
    private val avatarSelectButton: TextView by lazy { findViewById(R.id.btn_modify_info_avatar_select) }
    private val bindWechatButton: View by lazy { findViewById(R.id.btn_modify_band_wechat) }
    private val nameInput: EditText by lazy { findViewById(R.id.tv_modify_info_name) }
    private val signatureInput: ShapeEditText by lazy { findViewById(R.id.et_modify_signature) }
    private val nameSaveButton: TextView by lazy { findViewById(R.id.btn_modify_info_name_save) }
    private val phoneTitle: TextView by lazy { findViewById(R.id.tv_modify_phone_title) }
    private val changePhoneLayout: LinearLayout by lazy { findViewById(R.id.ll_modify_change_phone) }
    private val originalPhoneText: TextView by lazy { findViewById(R.id.tv_modify_info_phone_original) }
    private val originalCodeInput: EditText by lazy { findViewById(R.id.et_modify_code_original) }
    private val countdownOriginal: CountdownView by lazy { findViewById(R.id.cv_modify_countdown_original) }
    private val phoneInput: EditText by lazy { findViewById(R.id.et_modify_info_phone) }
    private val codeInput: EditText by lazy { findViewById(R.id.et_modify_code) }
    private val countdown: CountdownView by lazy { findViewById(R.id.cv_modify_countdown) }
    private val bindPhoneLayout: LinearLayout by lazy { findViewById(R.id.ll_modify_bind_phone) }
    private val bindPhoneInput: EditText by lazy { findViewById(R.id.et_modify_bind_phone) }
    private val bindCodeInput: EditText by lazy { findViewById(R.id.et_modify_code_bind) }
    private val countdownBind: CountdownView by lazy { findViewById(R.id.cv_modify_countdown_bind) }
    private val phoneSaveButton: TextView by lazy { findViewById(R.id.btn_modify_info_phone_save) }

    override fun getLayoutId(): Int {
        return R.layout.modify_info_activity
    }

    override fun initData() {
        // With no extra, json and info are null and no view is filled. isBindMode stays false, and
        // both phone panels keep their layout-defined visibility.
        val json: String? = getStringValue(MINE_DATA)
        val info: UserInfoApi.Bean? = if (json != null) GsonHolder.gson().
            fromJson(json, UserInfoApi.Bean::class.java) else null

        userInfo = info

        if (info != null) {
            ImageLoader.with(this).load(info.headImg).placeholder(R.mipmap.app_logo)
                .into(avatarImage)
            nameInput.setText(info.nickname)
            originalPhone = info.phone
            // An empty phone or the literal string "null" shows as blank. Numbers longer than five
            // characters are masked to the first three, then "****", then the last four, so
            // "12345678901" shows "123****8901". Shorter ones show unchanged.
            originalPhoneText.text = if (TextUtils.isEmpty(info.phone) ||
                "null" == info.phone) "" else {
                if (info.phone.length > 5) "" + info.phone.substring(0, 3) +
                        "****" + info.phone.substring(info.phone.length - 4) else {
                    "" + info.phone
                }
            }

            // 当微信已经绑定且没有绑定手机号时，为绑定手机号，否则更换手机号码
            isBindMode = !TextUtils.isEmpty(info.wxOpenId) && (TextUtils.isEmpty(originalPhone)
                    || "null" == originalPhone)

            // True only when wxOpenId is set and the phone is empty or "null", e.g. wxOpenId "abc"
            // with phone "null". Every other case, including no WeChat and no phone, gets the
            // change panel. onClick reads the same flag to pick the save request.
            if (isBindMode) {
                phoneTitle.text = "绑定手机号"
                bindPhoneLayout.visibility = View.VISIBLE
                changePhoneLayout.visibility = View.GONE
            } else {
                phoneTitle.text = "修改信息"
                bindPhoneLayout.visibility = View.GONE
                changePhoneLayout.visibility = View.VISIBLE
            }

            // The WeChat link button appears only while wxOpenId is empty, and bindWeChat hides it
            // after a successful link.
            bindWechatButton.visibility =
                if (TextUtils.isEmpty(info.wxOpenId))
                    View.VISIBLE else View.GONE
        }
    }

    override fun initListener() {
        // Only these seven views route to onClick. The avatar image and the text fields get no
        // click handling.
        setOnClickListener(avatarSelectButton, nameSaveButton, countdownOriginal, countdown,
            countdownBind, phoneSaveButton, bindWechatButton)
    }

    @SingleClick
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_modify_info_avatar_select -> {
                pickAvatar()
            }

            R.id.btn_modify_info_name_save -> {
                // An empty name shakes the field and stops here, so no upload or request is sent.
                if (TextUtils.isEmpty(nameInput.text.toString())) {
                    nameInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_name_input_error)
                    return
                }

                hideKeyboard(currentFocus)
                // With no new avatar picked, the nickname is saved with an empty image URL.
                // Otherwise the file is uploaded first, and uploadAvatar calls updateNickname with
                // the resulting URL.
                if (TextUtils.isEmpty(avatarPath)) {
                    updateNickname("")
                } else {
                    avatarPath?.let { uploadAvatar(it) }
                }

            }

            R.id.cv_modify_countdown -> {
                val phone = phoneInput.text.toString()
                // Only the length is checked: exactly 11 characters, with no check on the
                // characters themselves.
                if (TextUtils.isEmpty(phone) || phone.length != 11) {
                    phoneInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }
                sendCode(phone, GetCodeApi.SmsType.SMS_TYPE_RESET_NEW)
            }

            R.id.cv_modify_countdown_original -> {
                // With no stored phone, the original-number code button does nothing, and no toast
                // is shown.
                if (TextUtils.isEmpty(originalPhone)) return
                originalPhone?.let { sendCode(it, GetCodeApi.SmsType.SMS_TYPE_RESET_ORIGINAL) }
            }

            R.id.cv_modify_countdown_bind -> {
                val phone = bindPhoneInput.text.toString()
                if (TextUtils.isEmpty(phone) || phone.length != 11) {
                    bindPhoneInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }
                sendCode(phone, GetCodeApi.SmsType.SMS_TYPE_BIND_PHONE)
            }

            R.id.btn_modify_info_phone_save -> {
                // Bind mode needs just the new number and its code. Change mode also needs the
                // code sent to the old number, checked after the new number and new code in that
                // order, so the first bad field is the one that shakes.
                if (isBindMode) {
                    if (bindPhoneInput.text.toString().length != 11) {
                        bindPhoneInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                        toast(R.string.common_phone_input_error)
                        return
                    }

                    // Code length must equal the sms_code_length resource, so changing that
                    // resource changes what every code field accepts.
                    if (bindCodeInput.text.toString().length != resources.getInteger(
                            R.integer.sms_code_length)) {
                        bindCodeInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                        toast(R.string.common_code_error_hint)
                        return
                    }

                    hideKeyboard(currentFocus)
                    bindPhone(bindPhoneInput.text.toString(), bindCodeInput.text.toString())
                } else {
                    if (phoneInput.text.toString().length != 11) {
                        phoneInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                        toast(R.string.common_phone_input_error)
                        return
                    }

                    if (codeInput.text.toString().length != resources.getInteger(
                            R.integer.sms_code_length)) {
                        codeInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                        toast(R.string.common_code_error_hint)
                        return
                    }

                    if (originalCodeInput.text.toString().length != resources.getInteger(
                            R.integer.sms_code_length)) {
                        originalCodeInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                        toast(R.string.common_code_error_hint)
                        return
                    }

                    hideKeyboard(currentFocus)
                    changePhone(phoneInput.text.toString(), codeInput.text.toString(),
                    originalCodeInput.text.toString())
                }
            }

            R.id.btn_modify_band_wechat -> {
                // Passing this as the callback routes the result to onLoginSuccess or
                // onPlatformError. onActivityResult and onDestroy below complete and release the
                // login.
                LoginManager.login(this, LoginPlatform.WECHAT, this)
            }

            else -> {}
        }
    }

    private fun pickAvatar() {
        ImageSelectActivity.start(this, object : ImageSelectActivity.OnImageSelectListener {
            override fun onSelected(data: List<String>) {
                // Only the first selected path is kept and shown, cropped centre then circle. It
                // is not uploaded until the name save button is pressed.
                avatarPath = data[0]
                ImageLoader.with(this@ModifyInfoActivity).load(data[0])
                    .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(avatarImage)
            }
        })
    }

    private fun sendCode(phone: String, type: Int) {
        val api = GetCodeApi()
        api.setPhone(phone)
        api.setSmsType(type)
        // Failures are left to HttpCallback, so no countdown starts and the button can be pressed
        // again.
        HttpClientHolder.get(this).api(api).request(object : HttpCallback<HttpData<Void?>>(this) {
            override fun onSucceed(result: HttpData<Void?>) {
                toast(R.string.common_code_send_hint)
                // The type picks the countdown that belongs to the button which sent it, so each
                // panel's timer runs on its own.
                when (type) {
                    GetCodeApi.SmsType.SMS_TYPE_RESET_NEW -> countdown.start()
                    GetCodeApi.SmsType.SMS_TYPE_RESET_ORIGINAL -> countdownOriginal.start()
                    GetCodeApi.SmsType.SMS_TYPE_BIND_PHONE -> countdownBind.start()
                }
            }
        })
    }

    private fun updateNickname(imgUrl: String) {
        // Also the last step of an avatar upload, called with the uploaded URL. The third Bean
        // argument is always null here.
        HttpClientHolder.post(this).api(
            UploadInfoApi().setUser(UploadInfoApi.Bean(nameInput.text.toString(),
                imgUrl, null))
        ).request(object : HttpCallback<HttpData<Any?>>(this) {
            override fun onSucceed(result: HttpData<Any?>) {
                toast(R.string.save_success)
                // Subscribers of "meRefresh" are notified before the screen closes.
                LiveEventBus.get<Int>("meRefresh").post(0)
                finish()
            }
        })
    }

    private fun changePhone(phone: String, code: String, originalCode: String) {
        val api = BindPhoneApi()
        // originalPhone is the value read in initData, not typed input, so the old number cannot
        // be edited on this screen.
        api.setOldPhone(originalPhone)
        api.setSmsOldCode(originalCode)
        api.setNewPhone(phone)
        api.setSmsNewCode(code)

        HttpClientHolder.post(this).api(api).request(object : HttpCallback<HttpData<Void?>>(this) {
            override fun onSucceed(result: HttpData<Void?>) {
                LiveEventBus.get<Int>("meRefresh").post(0)
                toast(R.string.save_success)
                finish()
            }
        })
    }

    private fun bindPhone(phone: String, code: String) {
        // Same request type as changePhone, but with only the new number and code set, so the
        // old-number fields stay unset.
        val api = BindPhoneApi()
        api.setNewPhone(phone)
        api.setSmsNewCode(code)
        HttpClientHolder.post(this).api(api).request(object : HttpCallback<HttpData<Void?>>(this) {
            override fun onSucceed(result: HttpData<Void?>) {
                LiveEventBus.get<Int>("meRefresh").post(0)
                toast(R.string.save_success)
                finish()
            }
        })
    }

    private fun uploadAvatar(avatarPath: String) {
        // The dialog opened here is closed on failure. On success the flow continues into
        // updateNickname.
        showDialog()
        // A random UUID name with ".png" gives each upload its own object name, whatever the
        // source file's format.
        OssUploader.getInstance().upload(OssUploader.BUCKET_NAME, UUID.randomUUID().toString() + ".png",
            avatarPath, OssUploader.UPLOAD_DIR,
        object : OssUploader.UploadCallback {
            override fun onSuccess(request: q3.y1_2?, result: q3.z1_2?) {
                // Upload callbacks hop onto the UI thread before touching views or starting the
                // next request. The saved URL is OssUploader.SCHEME, then request?.e(), a dot,
                // OssUploader.ENDPOINT, a slash and request?.i().
                runOnUiThread {
                    updateNickname("${OssUploader.SCHEME}${request?.e()}." +
                            "${OssUploader.ENDPOINT}/${request?.i()}")
                }
            }

            override fun onProgress(request: q3.y1_2?, currentSize: Long, totalSize: Long) {
                runOnUiThread {
                    HttpUtils.getProgress(totalSize, currentSize)
                }
            }

            override fun onFailure(
                request: q3.y1_2?,
                clientException: j3.b_2?,
                serviceException: j3.f_2?
            ) {
                // Toast and dialog work also run on the UI thread, since this callback comes from
                // the uploader.
                runOnUiThread {
                    toast(R.string.upload_fail)
                    hideDialog()
                }
            }
        })
    }

    override fun onLoginSuccess(platform: LoginPlatform?, auth: ThirdPartyLogin.ThirdPartyAuthResult?) {
        // The WeChat result can return after the user has left. Returning here stops a request and
        // toast from running for a closed activity.
        if (isFinishing || isDestroyed) {
            return
        }

        // Only a WeChat result links an account, and results for any other platform are ignored.
        if (LoginPlatform.WECHAT == platform) {
            bindWeChat(auth)
        }
    }

    private fun bindWeChat(auth: ThirdPartyLogin.ThirdPartyAuthResult?) {
        // When auth is null, a null open id is sent.
        HttpClientHolder.post(this@ModifyInfoActivity).api(
            BindWeChatApi().setWxOpenId(auth?.openId)
        ).request(object : HttpCallback<HttpData<Any?>?>(this@ModifyInfoActivity) {
            override fun onSucceed(result: HttpData<Any?>?) {
                toast(R.string.phone_reset_commit_succeed)
                // Unlike the other saves, the screen stays open after linking, so the user can
                // keep editing.
                bindWechatButton.visibility = View.GONE
                // 通知界面刷新
                LiveEventBus.get<Int>("meRefresh").post(0)
            }
        })
    }

    override fun onPlatformError(platform: LoginPlatform?, cause: Throwable) {
        // The cause message is shown as-is in the toast.
        toast("第三方登录出错：" + cause.message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is passed on to LoginManager so the third-party authorization started by
        // login() can finish.
        LoginManager.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with LoginManager.login(this, ...) so the manager lets go of this activity
        // after destroy.
        LoginManager.release(this)
    }
}
