/*
 * Runs the login screen, which offers SMS-code login, a link to LoginPwdActivity and WeChat login.
 * initView links the phone and code inputs to the login button and builds the agreement hint with
 * two clickable links, and onClick checks input before any request. The agreementChecked flag is
 * changed only by the checkbox and gates both SMS and WeChat login, but not the code request.
 * WeChat results return through the ThirdPartyLoginCallback methods into submitWeChatLogin. Both
 * login requests store the returned token, then navigate after 500 ms and finish this screen.
 */
package com.torrelia.mrjd.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lib.widget.view.ClearEditText
import com.lib.widget.view.CountdownView
import com.lib.widget.view.RegexEditText
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.GetCodeApi
import com.torrelia.mrjd.http.api.HtmlApi
import com.torrelia.mrjd.http.api.login.LoginApi
import com.torrelia.mrjd.http.api.login.SmsCodeLoginApi
import com.torrelia.mrjd.http.api.login.WeChatLoginApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.view.HomeActivity
import app.http.HttpClientHolder
import network.LocalStore
import social.LoginManager
import social.LoginPlatform
import social.ThirdPartyLogin.ThirdPartyAuthResult
import social.ThirdPartyLogin.ThirdPartyLoginCallback
import app.callback.HttpCallback
import base.BaseActivity
import util.InputTextManager
import app.util.UserStore

class LoginActivity : BaseActivity(), ThirdPartyLoginCallback {
    companion object {
        /**
         * Can be called from any Context, including a service or the application.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // 如果当前是在非 Activity 的 Context 中启动的，一定要加入新任务栈的标记，否则会抛出异常
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    /**
     * Each view is looked up on first access, so none may be read before the layout from
     * getLayoutId is in place.
     */
    private val phoneInput: ClearEditText? by lazy { findViewById(R.id.et_login_phone) }
    private val codeInput: RegexEditText? by lazy { findViewById(R.id.et_login_code) }
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_login_countdown) }
    private val agreementCheck: AppCompatImageView? by lazy { findViewById(R.id.ck_login_agreement) }
    private val agreementText: AppCompatTextView? by lazy { findViewById(R.id.tv_login_agreement) }
    private val loginButton: AppCompatButton? by lazy { findViewById(R.id.btn_login) }
    private val wechatButton: AppCompatImageView? by lazy { findViewById(R.id.iv_login_wechat) }
    private val pwdButton: AppCompatImageView? by lazy { findViewById(R.id.iv_login_pwd) }

    /**
     * Starts unchecked on every new screen and flips on each checkbox tap.
     */
    private var agreementChecked: Boolean = false

    override fun initView() {
        // Registers both inputs with the login button as its main view; if the button is missing,
        // this whole step is skipped.
        loginButton?.let {
            InputTextManager.with(this)
                .addView(phoneInput)
                .addView(codeInput)
                .setMain(it)
                .build()
        }

        val textHint = getString(R.string.login_hint)
        val textAgreement = getString(R.string.login_user_agreement)
        val textPrivacy = getString(R.string.login_privacy)
        val hint = SpannableString(textHint)
        val agreementSpan = AgreementSpan()
        val privacySpan = PrivacySpan()
        // Both link strings must occur inside the hint, because indexOf returns -1 when they are
        // absent and a negative start is rejected. Only the first occurrence is linked; for
        // example, a link text of length 4 found at index 10 spans 10 to 14.
        hint.setSpan(
            agreementSpan,
            textHint.indexOf(textAgreement),
            textHint.indexOf(textAgreement) + textAgreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        hint.setSpan(
            privacySpan,
            textHint.indexOf(textPrivacy),
            textHint.indexOf(textPrivacy) + textPrivacy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the spans are only coloured and taps never reach their
        // onClick.
        agreementText!!.movementMethod = LinkMovementMethod.getInstance()
        agreementText!!.text = hint

        // Taps on these five views are handled by the id switch in onClick.
        setOnClickListener(
            countdownView,
            agreementCheck,
            loginButton,
            wechatButton,
            pwdButton
        )
    }

    override fun onPlatformStart(platform: LoginPlatform?) {
        super.onPlatformStart(platform)
    }

    /**
     * There is no local state to reset here.
     */
    override fun onLoginReset() {}

    override fun onLoginSuccess(platform: LoginPlatform?, auth: ThirdPartyAuthResult?) {
        // The auth result can arrive after the screen has started closing, and then no request is
        // sent.
        if (isFinishing || isDestroyed) {
            return
        }
        // Only WeChat has a server login here; results from any other platform are ignored.
        when (platform) {
            LoginPlatform.WECHAT -> submitWeChatLogin(auth)
            else -> {}
        }
    }

    override fun onPlatformCancel(platform: LoginPlatform?) {
        super.onPlatformCancel(platform)
    }

    override fun onPlatformError(platform: LoginPlatform?, t: Throwable) {
        toast("第三方登录出错：" + t.message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LoginManager.onActivityResult(this, requestCode, resultCode, data) // 第三方登录回调
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cv_login_countdown -> {
                // The only check is that the phone has exactly 11 characters, without checking for
                // digits. If the input view is null, the text becomes "null" with length 4, so the
                // check fails.
                if (phoneInput?.text.toString().length != 11) {
                    phoneInput?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(), R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_phone_input_error)
                    return
                }
                // The countdown starts only in onSucceed, so a failed send leaves the button ready
                // for another try.
                HttpClientHolder.post(this).api(
                    GetCodeApi().apply {
                        setPhone(phoneInput?.text.toString())
                        setSmsType(GetCodeApi.SmsType.SMS_TYPE_LOGIN)
                    }
                )
                    .request(object : HttpCallback<HttpData<Void?>>(this) {
                        override fun onSucceed(data: HttpData<Void?>) {
                            toast(R.string.common_code_send_hint)
                            countdownView?.start()
                        }
                    })
            }
            R.id.btn_login -> {
                // Checks run in order: phone, then code, then agreement. The first failure shakes
                // that field, shows its message and stops.
                if (phoneInput?.text.toString().length != 11) {
                    phoneInput?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(), R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_phone_input_error)
                    return
                }
                // The required code length comes from the sms_code_length resource, so it can
                // change without a code change.
                if (codeInput?.text.toString()
                        .length != getResources().getInteger(R.integer.sms_code_length)
                ) {
                    codeInput?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(), R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_code_error_hint)
                    return
                }

                if (!agreementChecked) {
                    agreementText?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(), R.anim.shake_anim
                        )
                    )
                    toast(getString(R.string.login_agreement_hint))
                    return
                }

                // Hides the keyboard before the request starts.
                hideKeyboard(getCurrentFocus())
                submitSmsLogin()
            }
            R.id.ck_login_agreement -> {
                // Flag and icon change together, so the icon always matches the state that login
                // checks.
                agreementChecked = !agreementChecked
                if (agreementChecked)
                    agreementCheck?.setImageResource(R.drawable.checkbox_checked_ic)
                else
                    agreementCheck?.setImageResource(R.drawable.compound_normal_ic)
            }
            R.id.iv_login_pwd -> LoginPwdActivity.start(getContext())
            R.id.iv_login_wechat -> {
                // WeChat login needs the same agreement as SMS login.
                if (!agreementChecked) {
                    agreementText?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(), R.anim.shake_anim
                        )
                    )
                    toast(getString(R.string.login_agreement_hint))
                    return
                }
                // Passing this as the callback sends the outcome back to onLoginSuccess,
                // onPlatformError and the other callback methods.
                LoginManager.login(this, LoginPlatform.WECHAT, this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets LoginManager drop what it holds for this activity.
        LoginManager.release(this)
    }

    /**
     * Opens the user agreement page in BrowserActivity from the tapped view's context. It draws in
     * a fixed colour without the default link underline.
     */
    class AgreementSpan() : ClickableSpan() {

        override fun onClick(view: View) {
            val context = view.context
            BrowserActivity.start(context, HtmlApi.HTML_USER)
        }

        @SuppressLint("ResourceAsColor")
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FA7D6A")
            ds.isUnderlineText = false
        }
    }

    /**
     * Same as AgreementSpan, except that it opens the privacy page.
     */
    class PrivacySpan() : ClickableSpan() {

        override fun onClick(view: View) {
            val context = view.context
            BrowserActivity.start(context, HtmlApi.HTML_PRIVACY)
        }

        @SuppressLint("ResourceAsColor")
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#FA7D6A")
            ds.isUnderlineText = false
        }
    }

    /**
     * Called only after onClick has checked the phone, code and agreement. Both inputs are read
     * again here, when the request is built.
     */
    private fun submitSmsLogin() {
        HttpClientHolder.post(this)
            .api(
                SmsCodeLoginApi().apply {
                    setPhone(phoneInput?.text.toString())
                    setSmsCode(codeInput?.text.toString())
                    setRegisterChanner(getChannel(getContext()))
                }
            )
            .request(object : HttpCallback<HttpData<LoginApi.Bean?>>(this) {
                override fun onSucceed(data: HttpData<LoginApi.Bean?>) {
                    // If the response has no data, null is stored under both token keys and the
                    // normal route is taken.
                    val bean = data.data
                    LocalStore.getInstance().put("token", bean?.token)
                    UserStore.putString("userToken", bean?.token)
                    // After a 500 ms delay, isNeedPerfect true opens CompleteInfoActivity with the
                    // bean as JSON; otherwise Home opens. Finishing afterwards keeps this screen
                    // out of the back stack.
                    postDelayed(Runnable {
                        if (bean?.isNeedPerfect == true) {
                            CompleteInfoActivity.start(getActivity()!!, bean.toJson())
                        } else {
                            HomeActivity.start(getActivity()!!)
                        }
                        finish()
                    }, 500)
                }
            })
    }

    /**
     * Any auth field may be null and is then sent as null. A missing auth result still sends the
     * request.
     */
    private fun submitWeChatLogin(auth: ThirdPartyAuthResult?) {
        HttpClientHolder.post(this)
            .api(
                WeChatLoginApi().apply {
                    setHeadImg(auth?.headImg)
                    setNickname(auth?.nickname)
                    setWxOpenId(auth?.openId)
                    setRegisterChanner(getChannel(getContext()))
                }
            )
            .request(object : HttpCallback<HttpData<LoginApi.Bean?>>(this) {
                override fun onSucceed(data: HttpData<LoginApi.Bean?>) {
                    val bean = data.data
                    LocalStore.getInstance().put("token", bean?.token)
                    UserStore.putString("userToken", bean?.token)
                    postDelayed(Runnable {
                        // TextUtils.isEmpty treats a null and an empty phone alike, so both lead
                        // to BindPhoneActivity, while any phone value leads to Home.
                        if (TextUtils.isEmpty(bean?.phone)) {
                            BindPhoneActivity.start(getActivity()!!)
                        } else {
                            HomeActivity.start(getActivity()!!)
                        }
                        finish()
                    }, 500)
                }
            })
    }
}
