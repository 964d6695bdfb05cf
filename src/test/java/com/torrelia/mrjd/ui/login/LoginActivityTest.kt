/*
 * Tests SMS-code and WeChat sign-in on the login screen. A fresh activity is built before each
 * test, and the WeChat system properties set by tests are cleared after each one. Local checks run
 * in a fixed order: phone format, then code, then agreement, each stopping with its own toast. A
 * successful sign-in shows up as a changed token in UserStore. loginAndNext then advances the
 * looper by the 500 ms the screen waits before it starts the next screen and finishes.
 */
package com.torrelia.mrjd.ui.login

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.util.UserStore
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.idle
import com.torrelia.mrjd.TestSupport.newPhone
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.http.api.GetCodeApi.SmsType
import com.torrelia.mrjd.ui.home.view.HomeActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import testsupport.AppTestRunner
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class LoginActivityTest {

    private lateinit var a: LoginActivity

    @Before
    fun launch() {
        a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @After
    fun clearWeChat() = listOf("openId", "nickname", "headImg").forEach { System.clearProperty("wechat.$it") }

    private fun type(id: Int, s: String) = a.findViewById<TextView>(id).setText(s)
    private fun tap(id: Int) = a.findViewById<View>(id).performClick()
    private fun toastIs(id: Int) = assertEquals(a.getString(id), getTextOfLatestToast())

    /** Taps, waits for a new stored token; the next screen starts 500 ms later. */
    private fun loginAndNext(button: Int, old: String? = null): Intent {
        tap(button)
        // old lets a test that was already signed in tell the new token from the previous one;
        // with null, any stored token counts.
        waitUntil("token") { UserStore.getString("userToken").let { it != null && it != old } }
        // Nothing has started yet, which shows that the next screen waits for the delay.
        assertNull(nextStarted(a))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertTrue(a.isFinishing)
        return nextStarted(a)!!
    }

    private fun sendCode(phone: String): String {
        type(R.id.et_login_phone, phone)
        tap(R.id.cv_login_countdown)
        waitUntil("code sent") { getTextOfLatestToast() == a.getString(R.string.common_code_send_hint) }
        // Once a code is sent, the countdown button is disabled.
        assertFalse(a.findViewById<View>(R.id.cv_login_countdown).isEnabled)
        return backend.lastCode(phone, SmsType.SMS_TYPE_LOGIN)
    }

    @Test
    fun smsLoginChecksPhoneCodeAgreementInOrderThenGoesHome() {
        val phone = newPhone()
        val old = signIn(phone)
        // Dropping the first digit leaves ten digits, which fails the phone check.
        type(R.id.et_login_phone, phone.drop(1))
        tap(R.id.cv_login_countdown)
        toastIs(R.string.common_phone_input_error)
        type(R.id.et_login_code, "12345")
        // The bad phone is still reported first even with a code typed.
        tap(R.id.btn_login)
        toastIs(R.string.common_phone_input_error)
        val code = sendCode(phone)
        // The code field was cleared by the earlier typing of only the phone, so here the code
        // check fails.
        tap(R.id.btn_login)
        toastIs(R.string.common_code_error_hint)
        type(R.id.et_login_code, code)
        tap(R.id.btn_login)
        toastIs(R.string.login_agreement_hint)
        // No progress dialog is showing, so the agreement check stopped the sign-in before any
        // request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        tap(R.id.ck_login_agreement)
        assertEquals(HOME, loginAndNext(R.id.btn_login, old).component!!.className)
        val info = post("user/token/info", "token" to UserStore.getString("userToken"))
        assertEquals(phone, info.getJSONObject("data").getString("phone"))
    }

    @Test
    fun newUserGoesToCompleteInfoAfterAWrongCodeIsRefused() {
        val phone = newPhone()
        val code = sendCode(phone)
        tap(R.id.ck_login_agreement)
        // Changes only the last digit, 4 to 5 or 9 to 0 for example, so the code is always wrong
        // but keeps its length.
        type(R.id.et_login_code, code.dropLast(1) + (code.last() - '0' + 1) % 10)
        tap(R.id.btn_login)
        waitUntil("refusal") { getTextOfLatestToast() == "验证码错误" }
        // Advances past the 500 ms delay to show that a refusal starts nothing and stores no
        // token.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertNull(UserStore.getString("userToken"))
        assertNull(nextStarted(a))
        type(R.id.et_login_code, code)
        val next = loginAndNext(R.id.btn_login)
        assertEquals(CompleteInfoActivity::class.java.name, next.component!!.className)
        // The next screen gets the sign-in reply as JSON in infoData, which marks a new user who
        // must complete the profile.
        val bean = JSONObject(next.getStringExtra("infoData")!!)
        assertTrue(bean.getBoolean("isNeedPerfect"))
        assertEquals(phone, bean.getString("phone"))
    }

    @Test
    fun weChatNeedsTheAgreementAndReportsAFailedSignIn() {
        tap(R.id.iv_login_wechat)
        toastIs(R.string.login_agreement_hint)
        tap(R.id.ck_login_agreement)
        tap(R.id.iv_login_wechat)
        idle()
        // No wechat properties are set in this test, and WeChat sign-in reports its error in a
        // toast without opening a dialog or another screen.
        assertEquals("第三方登录出错：WeChat sign-in is not configured", getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(nextStarted(a))
    }

    @Test
    fun weChatNewUserBindsAPhoneAndAUserWithAPhoneGoesHome() {
        val openId = "wx" + newPhone()
        // The request sent to user/wxLogin must carry these three values, as checked below.
        System.setProperty("wechat.openId", openId)
        System.setProperty("wechat.nickname", "微信用户")
        System.setProperty("wechat.headImg", "http://img.example/h.png")
        tap(R.id.ck_login_agreement)
        val next = loginAndNext(R.id.iv_login_wechat)
        assertEquals(BindPhoneActivity::class.java.name, next.component!!.className)
        val sent = backend.lastRequest("user/wxLogin")!!
        assertEquals(listOf(openId, "微信用户", "http://img.example/h.png"),
            listOf("wxOpenId", "nickname", "headImg").map { sent[it] })

        // Binds a phone to the same WeChat account directly through the backend, so the second
        // sign-in finds a user who has a phone.
        val token = UserStore.getString("userToken")
        val phone = newPhone()
        post("sms/code", "phone" to phone, "smsType" to SmsType.SMS_TYPE_BIND_PHONE.toString())
        post("user/token/reset/phoneNew", "token" to token, "newPhone" to phone, "smsNewCode" to backend.lastCode(phone, SmsType.SMS_TYPE_BIND_PHONE))
        // A fresh screen; the properties still hold the same open id.
        launch()
        tap(R.id.ck_login_agreement)
        // Passing the first token makes the wait require a newly issued one.
        assertEquals(HOME, loginAndNext(R.id.iv_login_wechat, token).component!!.className)
    }

    private companion object {
        val HOME: String = HomeActivity::class.java.name
    }
}
