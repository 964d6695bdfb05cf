/*
 * Tests the modify-info screen, which starts with the profile JSON from user/token/info in
 * mineData. A user with a phone gets change mode (new phone, a code sent to it, and a code sent to
 * the old phone), and a WeChat user without a phone gets bind mode. rejects expects a toast and a
 * shake on the field. code taps a countdown button, waits for the backend to issue a code of that
 * SMS type and for the button to disable, and then returns the code.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util.UserStore
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.idle
import com.torrelia.mrjd.TestSupport.newPhone
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.http.api.GetCodeApi.SmsType
import network.LocalStore
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class ModifyInfoActivityTest {

    /**
     * Set by launch and read by every helper, so launch must run first.
     */
    private lateinit var a: ModifyInfoActivity

    private fun info(token: String) = post("user/token/info", "token" to token).getJSONObject("data")

    private fun launch(token: String) {
        a = Robolectric.buildActivity(ModifyInfoActivity::class.java,
            Intent().putExtra("mineData", info(token).toString())).setup().get()
    }

    private fun view(id: Int): View = a.findViewById(id)

    private fun text(id: Int) = (view(id) as TextView).text.toString()

    private fun type(id: Int, text: String) = (view(id) as EditText).setText(text)

    private fun click(id: Int) = view(id).performClick()

    /** Clicks [button], then checks the toast and that [field] shook. */
    private fun rejects(field: Int, toast: String, button: Int = R.id.btn_modify_info_phone_save) {
        click(button)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // A non-null animation means the field was shaken; clearing it lets a later rejects on the
        // same field be checked fresh.
        assertNotNull(view(field).animation)
        view(field).clearAnimation()
    }

    /** Sends a code by the countdown button and waits until the stand-in issued it. */
    private fun code(button: Int, phone: String, type: Int): String {
        click(button)
        waitUntil("code $type") { backend.lastCode(phone, type) != null }
        // The button turns disabled once its countdown starts, which follows the send.
        waitUntil("countdown") { !view(button).isEnabled }
        return backend.lastCode(phone, type)
    }

    @Test
    fun changeModeChecksFieldsInOrderThenChangesThePhone() {
        val old = newPhone()
        val token = signIn(old)
        launch(token)
        // The original phone is masked as its first three digits, four stars and its last four,
        // for example 13812345678 shows as 138****5678.
        assertEquals(old.take(3) + "****" + old.takeLast(4), text(R.id.tv_modify_info_phone_original))
        assertEquals("修改信息", text(R.id.tv_modify_phone_title))
        assertEquals(View.VISIBLE, view(R.id.ll_modify_change_phone).visibility)
        assertEquals(View.GONE, view(R.id.ll_modify_bind_phone).visibility)
        assertEquals(View.VISIBLE, view(R.id.btn_modify_band_wechat).visibility)

        val phone = newPhone()
        // Seven digits is not a valid phone, so both the countdown and save refuse before any
        // request is sent.
        type(R.id.et_modify_info_phone, "1380000")
        rejects(R.id.et_modify_info_phone, "请输入正确的手机号", R.id.cv_modify_countdown)
        rejects(R.id.et_modify_info_phone, "请输入正确的手机号")
        type(R.id.et_modify_info_phone, phone)
        // Fields are checked in order: phone, then new code, then original code, and each is
        // rejected only once the earlier ones are valid.
        rejects(R.id.et_modify_code, "请输入正确的验证码")
        type(R.id.et_modify_code, code(R.id.cv_modify_countdown, phone, SmsType.SMS_TYPE_RESET_NEW))
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast())
        rejects(R.id.et_modify_code_original, "请输入正确的验证码")
        val oldCode = code(R.id.cv_modify_countdown_original, old, SmsType.SMS_TYPE_RESET_ORIGINAL)
        // Chooses a code that surely differs from the issued one: 111111 if that one is 000000,
        // otherwise 000000. The backend refuses it and the page stays open until the right code is
        // typed.
        type(R.id.et_modify_code_original, if (oldCode == "000000") "111111" else "000000")
        click(R.id.btn_modify_info_phone_save)
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(a.isFinishing)
        type(R.id.et_modify_code_original, oldCode)
        click(R.id.btn_modify_info_phone_save)
        waitUntil("saved") { a.isFinishing }
        assertEquals(phone, info(token).getString("phone"))
    }

    @Test
    fun savesTheNicknameAndPostsMeRefresh() {
        val token = signIn(nickname = "旧名")
        launch(token)
        assertEquals("旧名", text(R.id.tv_modify_info_name))
        type(R.id.tv_modify_info_name, "")
        click(R.id.btn_modify_info_name_save)
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        var refreshed = false
        // Observes with the activity as owner before saving; idle after it finishes lets the
        // posted meRefresh reach the observer.
        LiveEventBus.get<Int>("meRefresh").observe(a) { refreshed = true }
        type(R.id.tv_modify_info_name, "新名")
        click(R.id.btn_modify_info_name_save)
        waitUntil("saved") { a.isFinishing }
        idle()
        assertTrue(refreshed)
        assertEquals("新名", info(token).getString("nickname"))
    }

    @Test
    fun weChatUserWithoutPhoneBindsOne() {
        // A WeChat login with a fresh open id creates an account without a phone, and its token is
        // stored in both UserStore and LocalStore so the screen's requests carry it.
        val token = post("user/wxLogin", "wxOpenId" to "wx" + newPhone(), "nickname" to "微信")
            .getJSONObject("data").getString("token")
        UserStore.putString("userToken", token)
        LocalStore.getInstance().put("token", token)
        launch(token)
        assertEquals("绑定手机号", text(R.id.tv_modify_phone_title))
        assertEquals(View.VISIBLE, view(R.id.ll_modify_bind_phone).visibility)
        assertEquals(View.GONE, view(R.id.ll_modify_change_phone).visibility)
        assertEquals(View.GONE, view(R.id.btn_modify_band_wechat).visibility)
        // Without a phone, the masked original is empty and the WeChat bind button is hidden.
        assertEquals("", text(R.id.tv_modify_info_phone_original))
        val phone = newPhone()
        type(R.id.et_modify_bind_phone, phone)
        rejects(R.id.et_modify_code_bind, "请输入正确的验证码")
        type(R.id.et_modify_code_bind, code(R.id.cv_modify_countdown_bind, phone, SmsType.SMS_TYPE_BIND_PHONE))
        click(R.id.btn_modify_info_phone_save)
        waitUntil("bound") { a.isFinishing }
        assertEquals(phone, info(token).getString("phone"))
    }
}
