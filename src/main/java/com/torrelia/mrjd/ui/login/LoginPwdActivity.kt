/*
 * Runs the password login screen. A phone login is sent only after three checks pass in order: the
 * phone must be exactly 11 characters, the password must meet the minimum length, and the
 * agreement must be ticked. On success the returned token is saved under "token" in LocalStore and
 * "userToken" in UserStore, and after 500 ms the user is sent on to profile completion or home.
 * WeChat login is routed through LoginManager: activity results are forwarded to it and the auth
 * result comes back through onLoginSuccess, which posts WeChatLoginApi. LoginManager is released
 * in onDestroy.
 */
package com.torrelia.mrjd.ui.login

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.lib.widget.view.ClearEditText
import com.lib.widget.view.PasswordEditText
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.login.LoginApi
import com.torrelia.mrjd.http.api.login.WeChatLoginApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.home.view.HomeActivity
import app.util.UserStore
import app.http.HttpClientHolder
import network.LocalStore
import social.LoginManager
import social.LoginPlatform
import social.ThirdPartyLogin
import app.callback.HttpCallback
import base.BaseActivity
import util.InputTextManager

class LoginPwdActivity : BaseActivity(), ThirdPartyLogin.ThirdPartyLoginCallback {
    companion object {
        /**
         * Launches the screen with an explicit intent that carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginPwdActivity::class.java))
        }
    }

    /**
     * Views are looked up on first access rather than at construction, when no layout exists yet.
     */
    private val phoneEdit: ClearEditText? by lazy { findViewById(R.id.et_login_pwd_phone) }
    private val passwordEdit: PasswordEditText? by lazy { findViewById(R.id.et_login_pwd_password) }
    private val agreementIcon: AppCompatImageView? by lazy { findViewById(R.id.ck_login_pwd_agreement) }
    private val agreementText: AppCompatTextView? by lazy { findViewById(R.id.tv_login_pwd_agreement) }
    private val loginButton: AppCompatButton? by lazy { findViewById(R.id.btn_login_pwd) }

    /**
     * Starts unchecked and is flipped only by the agreement icon. It gates both phone login and
     * WeChat login.
     */
    private var agreementChecked = false


    override fun getLayoutId(): Int {
        return R.layout.login_pwd_activity
    }

    override fun initView() {
        // Links both inputs to the login button through InputTextManager. This step is skipped if
        // the button view is missing.
        loginButton?.let {
            InputTextManager.with(this)
                .addView(phoneEdit)
                .addView(passwordEdit)
                .setMain(it)
                .build()
        }

        // 设置协议样式
        val hintText = getString(R.string.login_pwd_hint)
        val agreement = getString(R.string.login_user_agreement)
        val policy = getString(R.string.login_privacy)
        val hint = SpannableString(hintText)
        // Each span covers the first case-sensitive match of its phrase, with end = start +
        // length. For example, a phrase of length 4 found at index 10 spans 10..14.
        hint.setSpan(
            LoginActivity.PrivacySpan(),
            hintText.indexOf(policy, 0, false),
            hintText.indexOf(policy, 0, false) + policy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        hint.setSpan(
            LoginActivity.AgreementSpan(),
            hintText.indexOf(agreement, 0, false),
            hintText.indexOf(agreement, 0, false) + agreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, taps on the clickable spans would not reach them.
        agreementText!!.movementMethod = LinkMovementMethod.getInstance()
        agreementText!!.text = hint

        // All five views share the single handler in onClick, dispatched by view id.
        setOnClickListener(
            R.id.ck_login_pwd_agreement,
            R.id.tv_login_pwd_phone_quick,
            R.id.tv_login_pwd_retrieve,
            R.id.btn_login_pwd,
            R.id.iv_login_pwd_wechat
        )
    }

    override fun initData() {}

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ck_login_pwd_agreement -> {
                agreementChecked = !agreementChecked
                // The icon swaps between the checked and normal drawables so it matches the flag
                // just toggled.
                agreementIcon?.setImageResource(if (agreementChecked) R.drawable.checkbox_checked_ic else R.drawable.compound_normal_ic)
            }
            // Quick phone login simply goes back to the previous screen.
            R.id.tv_login_pwd_phone_quick -> onBackPressed()
            R.id.btn_login_pwd -> {
                // The text must be exactly 11 characters, so a 10-digit entry fails. A missing
                // view yields the string "null" (length 4), which also fails.
                if (phoneEdit?.text.toString().length != 11) {
                    phoneEdit?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }

                // The password must have at least the length given by the pwd_min_length integer
                // resource, the rule that password reset applies.
                if (passwordEdit?.text.toString().length < resources.getInteger(R.integer.pwd_min_length)) {
                    passwordEdit?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    toast(R.string.common_password_input_fail)
                    return
                }

                // Each failed check shakes the offending view, shows a toast, and returns before
                // any later check runs.
                if (!agreementChecked) {
                    agreementText?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    toast(getString(R.string.login_agreement_hint))
                    return
                }
                //隐藏键盘
                hideKeyboard(currentFocus)
                // The keyboard is hidden before the request starts.
                loginWithPhone()
            }
            // The retrieve screen is opened with the current phone and password text. Its listener
            // writes the recovered values back into the fields.
            R.id.tv_login_pwd_retrieve -> RetrievePwdActivity.start(
                this,
                phoneEdit!!.text.toString(),
                passwordEdit!!.text.toString(),
                object : RetrievePwdActivity.ResultListener {
                    override fun onRetrieved(phone: String?, password: String?) {
                        phoneEdit?.setText(phone)
                        passwordEdit?.setText(password)
                        passwordEdit?.requestFocus()
                        // Placing the selection at the text length puts the cursor after the last
                        // character.
                        passwordEdit?.text?.let { passwordEdit?.setSelection(it.length) }
                    }
                })
            R.id.iv_login_pwd_wechat -> {
                if (!agreementChecked) {
                    agreementText?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake_anim))
                    toast(getString(R.string.login_agreement_hint))
                    return
                }
                // This activity is both the host and the callback, so results come back through
                // onLoginSuccess or onPlatformError.
                LoginManager.login(this, LoginPlatform.WECHAT, this)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LoginManager.release(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on so LoginManager can finish a pending third-party auth.
        LoginManager.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onLoginSuccess(platform: LoginPlatform?, result: ThirdPartyLogin.ThirdPartyAuthResult?) {
        // Results that arrive after the screen is finishing or destroyed are dropped. Only WECHAT
        // starts a server login; other platforms are ignored.
        if (!isFinishing && !isDestroyed) {
            if (platform == LoginPlatform.WECHAT) {
                loginWithWeChat(result)
            }
        }
    }

    override fun onPlatformError(platform: LoginPlatform?, throwable: Throwable) {
        toast("第三方登录出错：${throwable.message}")
    }

    /**
     * 使用手机号登录
     */
    private fun loginWithPhone() {
        // Sends the phone, password and channel. A null data field stores a null token in both
        // stores.
        HttpClientHolder.post(this)
            .api(LoginApi().apply {
                setPhone(phoneEdit?.text.toString())
                setPassword(passwordEdit?.text.toString())
                setRegisterChanner(getChannel(context))
            })
            .request(object : HttpCallback<HttpData<LoginApi.Bean>>(this) {
                override fun onSucceed(result: HttpData<LoginApi.Bean>) {
                    LocalStore.getInstance().put("token", result.data?.token)
                    UserStore.putString("userToken", result.data?.token)
                    // Navigation runs 500 ms after the token is saved.
                    postDelayed({ handleLogin(result.data) }, 500)
                }
            })
    }

    /**
     * 使用微信登录
     */
    private fun loginWithWeChat(authResult: ThirdPartyLogin.ThirdPartyAuthResult?) {
        HttpClientHolder.post(this)
            .api(WeChatLoginApi().apply {
                setHeadImg(authResult?.headImg)
                setNickname(authResult?.nickname)
                setWxOpenId(authResult?.openId)
                setRegisterChanner(getChannel(context))
            })
            .request(object : HttpCallback<HttpData<LoginApi.Bean>>(this) {
                override fun onSucceed(result: HttpData<LoginApi.Bean>) {
                    LocalStore.getInstance().put("token", result.data?.token)
                    UserStore.putString("userToken", result.data?.token)
                    postDelayed({ handleWeChatLogin(result.data) }, 500)
                }
            })
    }

    /**
     * 用手机号登录成功后的处理
     */
    private fun handleLogin(bean: LoginApi.Bean?) {
        // Profile completion is chosen only when the bean exists and isNeedPerfect is exactly
        // true; the bean is passed along as JSON. A null bean goes to home.
        if (bean != null && bean.isNeedPerfect == true) {
            //需要完善资料
            CompleteInfoActivity.start(getActivity()!!, bean.toJson())
        } else {
            HomeActivity.start(getActivity()!!)
        }
        // Both branches finish this screen, so going back does not return to login.
        finish()
    }

    /**
     * 用第三方登录成功后的处理
     */
    private fun handleWeChatLogin(bean: LoginApi.Bean?) {
        // TextUtils.isEmpty is true for both null and "", so a missing bean or phone leads to
        // phone binding.
        if (TextUtils.isEmpty(bean?.phone)) {
            BindPhoneActivity.start(getActivity()!!)
        } else {
            HomeActivity.start(getActivity()!!)
        }
        finish()
    }
}
