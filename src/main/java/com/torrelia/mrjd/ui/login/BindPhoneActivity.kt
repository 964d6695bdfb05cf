/*
 * Lets a user bind a phone number. The countdown view requests an SMS code for the entered number,
 * and the complete button sends the number and the code to the bind endpoint. Both clicks first
 * check the phone length, and the complete click also checks the code length; a failed check
 * shakes the field and shows a toast. A successful bind opens HomeActivity and finishes this
 * screen, and the back key is swallowed.
 */
package com.torrelia.mrjd.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import base.BaseActivity
import app.callback.HttpCallback
import com.hjq.shape.view.ShapeButton
import com.lib.widget.view.ClearEditText
import com.lib.widget.view.CountdownView
import com.lib.widget.view.RegexEditText
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.GetCodeApi
import com.torrelia.mrjd.http.api.login.BindPhoneApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.home.view.HomeActivity
import app.http.HttpClientHolder
import util.InputTextManager

class BindPhoneActivity : BaseActivity() {

    /** 手机号输入框 */
    private val phoneInput: ClearEditText? by lazy { findViewById(R.id.et_bind_phone_phone) }
    /** 验证码输入框 */
    private val codeInput: RegexEditText? by lazy { findViewById(R.id.et_bind_phone_code) }
    /** 验证码倒计时 */
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_bind_phone_countdown) }
    /** 绑定按钮 */
    private val completeButton: ShapeButton? by lazy { findViewById(R.id.btn_bind_phone_complete) }

    override fun getLayoutId(): Int {
        return R.layout.bind_phone_activity
    }

    override fun initView() {
        // 按钮状态跟随两个输入框的内容变化
        completeButton?.let {
            InputTextManager.with(this)
                .addView(phoneInput)
                .addView(codeInput)
                .setMain(it)
                .build()
        }
        // 监听事件
        setOnClickListener(countdownView, completeButton)
    }

    override fun initData() {}

    /**
     * Left empty and without a super call, so the back key neither finishes this screen nor
     * reaches the default back handling.
     */
    override fun onBackPressed() {
        // 这里不用 finish
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Only the length is checked, and exactly 11 characters passes. If phoneInput were
            // null, the expression would become the string "null", whose length is 4, so the check
            // would fail.
            R.id.cv_bind_phone_countdown->{
                // 验证手机号码
                if (phoneInput?.text.toString().length != 11) {
                    // 播放抖动动画
                    phoneInput?.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }

            // 发送验证码
            HttpClientHolder.get(this)
                .api(GetCodeApi().apply {
                    // The phone text is read when the code request is built. bindPhone reads the
                    // field again at submit time rather than reusing this value.
                    setPhone(phoneInput?.text.toString())
                    setSmsType(GetCodeApi.SmsType.SMS_TYPE_BIND_PHONE)

                })
                .request(object : HttpCallback<HttpData<Void?>>(this) {
                    // The countdown starts only after the server reports success, so a failed send
                    // does not start it.
                    override fun onSucceed(result: HttpData<Void?>) {
                        toast(R.string.common_code_send_hint)
                        // 开始倒计时
                        countdownView?.start()
                    }
                })

            }
            // The checks run phone first, then code. The first failure returns before the keyboard
            // is hidden or any request is made. The code length must equal
            // R.integer.sms_code_length exactly.
            R.id.btn_bind_phone_complete ->{
                // 验证手机号码
                if (phoneInput?.text.toString().length != 11) {
                    // 播放抖动动画
                    phoneInput?.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim))
                    toast(R.string.common_phone_input_error)
                    return
                }

                // 验证验证码是否合法
                if (codeInput?.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                    // 播放抖动动画
                    codeInput?.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim))
                    toast(R.string.common_code_error_hint)
                    return
                }
                // 隐藏软键盘
                hideKeyboard(currentFocus)

                // 绑定手机号
                bindPhone()
            }
        }

    }

   /**
    * Sends the new phone and the SMS code. Only onSucceed is overridden, so failures are left to
    * HttpCallback's own handling.
    */
   private fun bindPhone(){
        HttpClientHolder.post(this)
            .api(BindPhoneApi().apply {
                setNewPhone(phoneInput?.text.toString())
                setSmsNewCode(codeInput?.text.toString())
            })
            .request(object : HttpCallback<HttpData<Void?>>(this) {
                override fun onSucceed(result: HttpData<Void?>) {
                    // HomeActivity is started before finish(), so this screen is replaced rather
                    // than simply closed.
                    HomeActivity.start(getActivity()!!)
                    finish()
                }
            })
    }
    companion object{

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, BindPhoneActivity::class.java)
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application context. From an Activity, the new
            // screen joins the caller's task.
            if (context !is Activity) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(starter)


        }


    }

}
