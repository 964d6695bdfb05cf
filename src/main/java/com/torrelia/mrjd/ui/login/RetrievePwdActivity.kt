/*
 * Runs the forgotten-password flow and hands the phone number and new password back to the screen
 * that opened it. A caller launches it through start, which passes any known phone and password as
 * extras and sends the result to a ResultListener. The user asks for an SMS code, which starts the
 * countdown. On submit the fields are checked locally, then two requests run in a chain:
 * CheckPhoneCodeApi checks the code and returns a cipher, and ResetPwdApi sends that cipher with
 * the new password. Success sets RESULT_OK with both values and finishes.
 */
package com.torrelia.mrjd.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import base.BaseActivity
import com.lib.widget.view.CountdownView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.GetCodeApi
import com.torrelia.mrjd.http.api.login.CheckPhoneCodeApi
import com.torrelia.mrjd.http.api.login.ResetPwdApi
import com.torrelia.mrjd.http.model.HttpData
import app.http.HttpClientHolder
import app.callback.HttpCallback
import util.InputTextManager

class RetrievePwdActivity : BaseActivity() {
    
    companion object {
        /**
         * The same two keys name the incoming extras and the extras in the returned result, so
         * start's callback reads back exactly what resetPassword writes.
         */
        const val PHONE_EXTRA = "retrievePhone"
        const val PASSWORD_EXTRA = "retrievePassword"
        
        /**
         * The listener hears nothing when it is null or when the result Intent is null, so
         * onCancel fires only for a non-OK result that still carries data.
         */
        fun start(activity: BaseActivity, phone: String, password: String, listener: ResultListener?) {
            val intent = Intent(activity, RetrievePwdActivity::class.java)
            intent.putExtra(PHONE_EXTRA, phone)
            intent.putExtra(PASSWORD_EXTRA, password)
            activity.startActivityForResult(intent, object : BaseActivity.OnActivityCallback {
                override fun onActivityResult(resultCode: Int, data: Intent?) {
                    if (listener == null || data == null) return
                    if (resultCode == Activity.RESULT_OK) {
                        listener.onRetrieved(data.getStringExtra(PHONE_EXTRA), data.getStringExtra(PASSWORD_EXTRA))
                    } else {
                        listener.onCancel()
                    }
                }
            })
        }
    }
    
    /**
     * The lookups are lazy and nullable, but onClick uses !!, so it assumes every field exists
     * once a click arrives.
     */
    private val phoneEdit: EditText? by lazy { findViewById(R.id.et_pwdreset_phone) }
    private val codeEdit: EditText? by lazy { findViewById(R.id.et_pwdreset_code) }
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_pwdreset_countdown) }
    private val passwordEdit: EditText? by lazy { findViewById(R.id.et_pwdreset_password) }
    private val passwordAgainEdit: EditText? by lazy { findViewById(R.id.et_pwdreset_password_again) }
    private val submitButton: Button? by lazy { findViewById(R.id.btn_pwdreset) }
    
    override fun getLayoutId(): Int = R.layout.retrieve_pwd_activity

    /**
     * Binds InputTextManager to the four fields and the submit button. This is skipped when the button
     * is not in the layout.
     */
    override fun initData() {
        submitButton?.let { submitButton ->
            InputTextManager.with(this)
                .addView(phoneEdit)
                .addView(codeEdit)
                .addView(passwordEdit)
                .addView(passwordAgainEdit)
                .setMain(submitButton)
                .build()
        }
        // Both password fields get the same passed-in value, so the match check passes unless the
        // user edits one of them.
        phoneEdit?.setText(getStringValue(PHONE_EXTRA))
        passwordEdit?.setText(getStringValue(PASSWORD_EXTRA))
        passwordAgainEdit?.setText(getStringValue(PASSWORD_EXTRA))
        // Both the countdown view and the submit button send their clicks to onClick.
        setOnClickListener(countdownView, submitButton)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_pwdreset -> {
                // The checks run in order and stop at the first failure, which shakes the field
                // and shows a toast. A 10-digit number fails here before the code is checked.
                if (phoneEdit!!.text.toString().length != 11) {
                    phoneEdit!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }

                // The code must match the configured SMS code length exactly, not just reach it.
                if (codeEdit!!.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                    codeEdit!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_code_error_hint)
                    return
                }

                if (passwordEdit!!.text.toString().length < resources.getInteger(R.integer.pwd_min_length)) {
                    passwordEdit!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_password_input_fail)
                    return
                }

                // A mismatch shakes both password fields because either one could be the wrong
                // one.
                if (passwordEdit!!.text.toString() != passwordAgainEdit!!.text.toString()) {
                    passwordEdit!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    passwordAgainEdit!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_password_input_unlike)
                    return
                }

                // The keyboard is hidden before the network chain starts.
                hideKeyboard(currentFocus)
                checkPhoneCode(phoneEdit!!.text.toString(), codeEdit!!.text.toString(), passwordEdit!!.text.toString(), passwordAgainEdit!!.text.toString())
            }
            R.id.cv_pwdreset_countdown -> {
                // Requesting a code needs the same 11-character phone check as submitting.
                if (phoneEdit!!.text.toString().length != 11) {
                    phoneEdit!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }
                HttpClientHolder.get(this)
                    .api(GetCodeApi().apply {
                        setPhone(phoneEdit!!.text.toString())
                        setSmsType(GetCodeApi.SmsType.SMS_TYPE_FORGET_PWD)
                    })
                    .request(object : HttpCallback<HttpData<Void>>(this) {
                        override fun onSucceed(data: HttpData<Void>) {
                            toast(R.string.common_code_send_hint)
                            // The countdown starts only after the server reports the code as sent.
                            countdownView?.start()
                        }
                    })
            }
        }
    }

    /**
     * This is the first step of the reset. Only the phone and code go to the server, and the
     * cipher it returns links the following reset to this check. If the response has no data, the
     * flow stops silently.
     */
    fun checkPhoneCode(phone: String, code: String, pwd: String, confirmPwd: String) {
        HttpClientHolder.post(this)
            .api(CheckPhoneCodeApi().apply {
                setPhone(phone)
                setSmsCode(code)

            })
            .request(object : HttpCallback<HttpData<CheckPhoneCodeApi.Bean>>(this) {
                override fun onSucceed(data: HttpData<CheckPhoneCodeApi.Bean>) {
                    data.data?.let { bean ->
                        resetPassword(bean.cipher, pwd, confirmPwd, phone)
                    }
                }
            })
    }

    /**
     * The second step runs only from checkPhoneCode's success. The new password goes out twice,
     * once as the confirmation.
     */
    fun resetPassword(cipher: String, pwd: String, confirmPwd: String, phone:String) {
        HttpClientHolder.post(this)
            .api(ResetPwdApi().apply {
                setPhone(phone)
                setCipher(cipher)
                setConfirmPassword(confirmPwd)
                setNewPassword(pwd)
            })
            .request(object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>) {
                    toast(R.string.operation_success)
                    // The 800 ms delay lets the success toast show before the result is set and
                    // the screen closes.
                    postDelayed({
                        setResult(Activity.RESULT_OK, Intent()
                            .putExtra(PHONE_EXTRA, phone)
                            .putExtra(PASSWORD_EXTRA, pwd))
                        finish()
                    }, 800)
                }
            })
    }

    /**
     * 注册监听回调
     */
    interface ResultListener {
        /**
         * 密码重置成功的回调
         */
        fun onRetrieved(phone: String?, pwd: String?)

        /**
         * 密码重置取消的回调
         */
        fun onCancel() {}
    }

}
