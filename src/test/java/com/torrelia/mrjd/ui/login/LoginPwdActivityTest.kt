/*
 * Tests password sign-in and the hand-off to password reset. The activity is built lazily on first
 * use, so a test can prepare backend state first. setPassword gives a phone a password through the
 * backend's three-step forget flow: request a code, trade it for a cipher, then set the password
 * with that cipher. Input checks run in the order phone, password, agreement before the server is
 * asked. Results from the reset screen fill the fields back only when they arrive with RESULT_OK.
 */
package com.torrelia.mrjd.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.util.UserStore
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.newPhone
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.http.api.GetCodeApi.SmsType
import com.torrelia.mrjd.ui.home.view.HomeActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class LoginPwdActivityTest {

    /**
     * Because of lazy, signIn and setPassword run before the screen is created.
     */
    private val a by lazy { Robolectric.buildActivity(LoginPwdActivity::class.java).setup().get() }

    private fun type(id: Int, s: String) = a.findViewById<TextView>(id).setText(s)
    /**
     * Joins both fields with a space so one assertion can compare them.
     */
    private fun fields() = listOf(R.id.et_login_pwd_phone, R.id.et_login_pwd_password)
        .joinToString(" ") { a.findViewById<TextView>(it).text }
    private fun tap(id: Int) = a.findViewById<View>(id).performClick()

    private fun setPassword(phone: String, pwd: String) {
        // The code must exist on the backend before lastCode can read it for the reset step.
        post("sms/code", "phone" to phone, "smsType" to SmsType.SMS_TYPE_FORGET_PWD.toString())
        val cipher = post("user/reset/password/phone", "phone" to phone, "smsCode" to backend.lastCode(phone, SmsType.SMS_TYPE_FORGET_PWD))
            .getJSONObject("data").getString("cipher")
        post("user/reset/passwordNew", "phone" to phone, "cipher" to cipher, "newPassword" to pwd, "confirmPassword" to pwd)
    }

    @Test
    fun passwordLoginChecksInOrderRefusesAWrongPasswordThenGoesHome() {
        val phone = newPhone()
        val old = signIn(phone)
        setPassword(phone, "abcd1234")
        // Each row gets one step further: ten digits fails the phone check, five characters fails
        // the password check, and six characters passes, leaving only the missing agreement.
        for ((p, pw, hint) in listOf(Triple(phone.drop(1), "abcd1", R.string.common_phone_input_error),
                Triple(phone, "abcd1", R.string.common_password_input_fail),
                Triple(phone, "abcd12", R.string.login_agreement_hint))) {
            type(R.id.et_login_pwd_phone, p)
            type(R.id.et_login_pwd_password, pw)
            tap(R.id.btn_login_pwd)
            assertEquals(a.getString(hint), ShadowToast.getTextOfLatestToast())
        }
        // No dialog at all means none of the three attempts reached the server.
        assertNull(ShadowDialog.getLatestDialog())
        tap(R.id.ck_login_pwd_agreement)
        tap(R.id.btn_login_pwd)
        waitUntil("refusal") { ShadowToast.getTextOfLatestToast() == "手机号或密码错误" }
        // The refused attempt leaves the token from signIn in place.
        assertEquals(old, UserStore.getString("userToken"))

        type(R.id.et_login_pwd_password, "abcd1234")
        tap(R.id.btn_login_pwd)
        waitUntil("token") { UserStore.getString("userToken") != old }
        // Home is started 500 ms after the token is stored, not at once.
        assertNull(nextStarted(a))
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(HomeActivity::class.java.name, nextStarted(a)!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun retrieveStartsWithTheFieldsAndOnlyItsOkResultFillsThemBack() {
        type(R.id.et_login_pwd_phone, "13800000001")
        type(R.id.et_login_pwd_password, "111")
        tap(R.id.tv_login_pwd_retrieve)
        val started = nextStarted(a)!!
        assertEquals(RetrievePwdActivity::class.java.name, started.component!!.className)
        assertEquals("13800000001", started.getStringExtra(RetrievePwdActivity.PHONE_EXTRA))
        assertEquals("111", started.getStringExtra(RetrievePwdActivity.PASSWORD_EXTRA))
        val back = Intent().putExtra(RetrievePwdActivity.PHONE_EXTRA, "13900000002")
            .putExtra(RetrievePwdActivity.PASSWORD_EXTRA, "222222")
        // A cancelled result leaves the typed values unchanged even though the intent carries new
        // ones.
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, back)
        assertEquals("13800000001 111", fields())
        tap(R.id.tv_login_pwd_retrieve)
        // The same data with RESULT_OK replaces both fields.
        shadowOf(a).receiveResult(nextStarted(a)!!, Activity.RESULT_OK, back)
        assertEquals("13900000002 222222", fields())
    }
}
