package com.torrelia.mrjd

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.util.UserStore
import com.torrelia.mrjd.http.api.GetCodeApi.SmsType
import network.LocalStore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import testsupport.Backend

/** Shared steps of the tests: the main looper, waiting for replies, and a signed-in user. */
object TestSupport {

    val backend get() = Backend.server

    private val http = OkHttpClient()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000L
        while (System.nanoTime() < end) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
        assertTrue("timed out waiting for $what", condition())
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /** A new phone number for each call, so accounts on the shared stand-in do not meet. */
    fun newPhone(): String = "138" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')

    /** Signs a user in on the stand-in by SMS code and stores the token as the app does at login. */
    fun signIn(phone: String = newPhone(), nickname: String? = "学员"): String {
        post("sms/code", "phone" to phone, "smsType" to SmsType.SMS_TYPE_LOGIN.toString())
        val login = post("user/phoneSmsCodeLogin", "phone" to phone, "smsCode" to backend.lastCode(phone, SmsType.SMS_TYPE_LOGIN))
        val token = login.getJSONObject("data").getString("token")
        if (nickname != null) post("user/token/updateNew", "token" to token, "nickname" to nickname)
        UserStore.putString("userToken", token)
        LocalStore.getInstance().put("token", token)
        return token
    }

    fun post(path: String, vararg params: Pair<String, String?>): JSONObject {
        val form = FormBody.Builder()
        params.forEach { (key, value) -> if (value != null) form.add(key, value) }
        val request = Request.Builder().url("http://localhost:${backend.port()}/$path").post(form.build()).build()
        return http.newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }
}
