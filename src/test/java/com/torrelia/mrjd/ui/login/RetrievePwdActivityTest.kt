/*
 * Tests the password reset screen, which opens with a phone and a password passed as extras and
 * hands them back to its caller. submitWithCode requests a code, reads it from the backend, can
 * alter it, submits, and waits for the named toast. A successful reset finishes with RESULT_OK
 * after a delay of between 700 and 800 ms, and the new password then works for phone login.
 * Refused codes and unknown numbers keep the screen open. Local checks on phone, code, password
 * and confirmation come before any request.
 */
package com.torrelia.mrjd.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.newPhone
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.http.api.GetCodeApi.SmsType
import com.torrelia.mrjd.ui.login.RetrievePwdActivity.Companion.PASSWORD_EXTRA
import com.torrelia.mrjd.ui.login.RetrievePwdActivity.Companion.PHONE_EXTRA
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
class RetrievePwdActivityTest {

    private lateinit var a: RetrievePwdActivity

    private fun launch(phone: String, pwd: String) {
        // The extras prefill the phone and password fields, as the order of failures in
        // fieldChecksRunInOrderBeforeAnyRequest shows.
        a = Robolectric.buildActivity(RetrievePwdActivity::class.java,
            Intent().putExtra(PHONE_EXTRA, phone).putExtra(PASSWORD_EXTRA, pwd)).setup().get()
    }

    private fun type(id: Int, s: String) = a.findViewById<TextView>(id).setText(s)
    private fun tap(id: Int) = a.findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Sends a code, types it (changed by [code]) and submits; returns on the [reply] toast. */
    private fun submitWithCode(phone: String, code: (String) -> String, reply: String) {
        tap(R.id.cv_pwdreset_countdown)
        waitUntil("code sent") { toast() == a.getString(R.string.common_code_send_hint) }
        type(R.id.et_pwdreset_code, code(backend.lastCode(phone, SmsType.SMS_TYPE_FORGET_PWD)))
        tap(R.id.btn_pwdreset)
        waitUntil(reply) { toast() == reply }
    }

    @Test
    fun resetReturnsPhoneAndNewPasswordAfterTheDelay() {
        val phone = newPhone()
        signIn(phone)
        launch(phone, "975310")
        // { it } submits the code unchanged.
        submitWithCode(phone, { it }, a.getString(R.string.operation_success))
        // The screen is still open after 700 ms and finished by 800 ms, so the delay lies between
        // the two.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        assertFalse(a.isFinishing)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val result = shadowOf(a).resultIntent
        // The result hands back the phone and the password given at launch, 975310.
        assertEquals(listOf(phone, "975310"), listOf(result.getStringExtra(PHONE_EXTRA), result.getStringExtra(PASSWORD_EXTRA)))
        // Code 200 shows the password really changed; the refusal test expects 400 for the same
        // login.
        assertEquals(200, post("user/phoneLogin", "phone" to phone, "password" to "975310").getInt("code"))
    }

    @Test
    fun refusedCodeOrUnknownAccountKeepsTheScreen() {
        val phone = newPhone()
        signIn(phone)
        launch(phone, "975310")
        // Raising the last digit by one, with 9 wrapping to 0, gives a wrong code of the same
        // length.
        submitWithCode(phone, { it.dropLast(1) + (it.last() - '0' + 1) % 10 }, "验证码错误")
        val stranger = newPhone()
        type(R.id.et_pwdreset_phone, stranger)
        // A number that was never signed in gets a valid code, but the reset is refused for the
        // unknown account.
        submitWithCode(stranger, { it }, "该手机号未注册")
        // A full second passes with no finish, longer than the success delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(a.isFinishing)
        // 400 shows that neither attempt set the password.
        assertEquals(400, post("user/phoneLogin", "phone" to phone, "password" to "975310").getInt("code"))
    }

    @Test
    fun fieldChecksRunInOrderBeforeAnyRequest() {
        // The phone has ten digits, the password five characters and the code four digits, so the
        // first tap fails on the phone.
        launch("1380000000", "12345")
        type(R.id.et_pwdreset_code, "1234")
        val checks = listOf(
            { },
            { type(R.id.et_pwdreset_phone, "13800000000") },
            { type(R.id.et_pwdreset_code, "123456") },
            { type(R.id.et_pwdreset_password, "123456") })
        val toasts = listOf(R.string.common_phone_input_error, R.string.common_code_error_hint,
            R.string.common_password_input_fail, R.string.common_password_input_unlike)
        // Each step corrects one field and taps, so each tap fails on the next check in order:
        // phone, code, password length, then the match with the confirmation.
        checks.zip(toasts).forEach { (fix, id) ->
            fix()
            tap(R.id.btn_pwdreset)
            assertEquals(a.getString(id), toast())
        }
        // No dialog was ever shown, which the test takes to mean none of the taps sent a request.
        assertNull(ShadowDialog.getLatestDialog())
    }
}
