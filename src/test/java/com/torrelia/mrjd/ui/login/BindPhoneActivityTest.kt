/*
 * Tests the screen where an account created by WeChat sign-in binds a phone number. Each test
 * makes a fresh WeChat account through the backend, stores its token where the app reads it and
 * opens the screen. Codes are requested with the countdown button and read back from the backend.
 * One test binds a new number and lands on home. The other walks the input checks and a number
 * already used by another account, then confirms that back cannot leave and the account's phone
 * stays empty.
 */
package com.torrelia.mrjd.ui.login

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
import network.LocalStore
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class BindPhoneActivityTest {

    private lateinit var a: BindPhoneActivity

    private fun type(id: Int, s: String) = a.findViewById<TextView>(id).setText(s)
    private fun tap(id: Int) = a.findViewById<View>(id).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Signs in a new WeChat account and opens the screen. */
    private fun weChatUserOnBindScreen(): String {
        // An open id built from newPhone keeps accounts from colliding between tests.
        val token = post("user/wxLogin", "wxOpenId" to "wx" + newPhone()).getJSONObject("data").getString("token")
        // The token goes into both stores before the activity is built, so the screen sees a
        // signed-in user.
        UserStore.putString("userToken", token)
        LocalStore.getInstance().put("token", token)
        a = Robolectric.buildActivity(BindPhoneActivity::class.java).setup().get()
        return token
    }

    private fun sendCode(phone: String): String {
        type(R.id.et_bind_phone_phone, phone)
        tap(R.id.cv_bind_phone_countdown)
        // The code is read only after the sent toast, once the backend has recorded it.
        waitUntil("code sent") { toast() == a.getString(R.string.common_code_send_hint) }
        return backend.lastCode(phone, SmsType.SMS_TYPE_BIND_PHONE)
    }

    @Test
    fun sentCodeBindsThePhoneAndGoesHome() {
        val token = weChatUserOnBindScreen()
        val phone = newPhone()
        type(R.id.et_bind_phone_code, sendCode(phone))
        tap(R.id.btn_bind_phone_complete)
        waitUntil("home") { a.isFinishing }
        assertEquals(HomeActivity::class.java.name, nextStarted(a)!!.component!!.className)
        assertEquals(phone, post("user/token/info", "token" to token).getJSONObject("data").getString("phone"))
    }

    @Test
    fun checksAndAPhoneOfAnotherAccountKeepTheScreenWhichBackCannotLeave() {
        val taken = newPhone()
        signIn(taken)
        val token = weChatUserOnBindScreen()
        // Ten digits fails the phone check first, before the code is looked at.
        type(R.id.et_bind_phone_phone, "1380000000")
        type(R.id.et_bind_phone_code, "12345")
        tap(R.id.btn_bind_phone_complete)
        assertEquals(a.getString(R.string.common_phone_input_error), toast())
        // Eleven digits passes, so the five-digit code is the next check to fail.
        type(R.id.et_bind_phone_phone, "13800000000")
        tap(R.id.btn_bind_phone_complete)
        assertEquals(a.getString(R.string.common_code_error_hint), toast())
        // The taken number gets a real code, so the refusal comes from the server rather than from
        // local checks.
        type(R.id.et_bind_phone_code, sendCode(taken))
        tap(R.id.btn_bind_phone_complete)
        waitUntil("refusal") { toast() == "该手机号已被绑定" }
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertNull(nextStarted(a))
        // The WeChat account still has an empty phone after the refusal.
        assertEquals("", post("user/token/info", "token" to token).getJSONObject("data").getString("phone"))
    }
}
