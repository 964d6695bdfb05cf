/*
 * Checks the log-off screen's JavaScript bridge. accountCancellation logs the account off only
 * while the WebView shows the backend's log-off page. launch fetches the user's zhuxiaoIp page
 * from user/token/info and starts the activity with it under HTML_KEY, and the tests then call the
 * bridge directly instead of from script.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.content.Intent
import android.widget.TextView
import app.util.UserStore
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.idle
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.ui.login.LoginActivity
import com.torrelia.mrjd.widget.BrowserView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class LogOffActivityTest {

    private fun launch(token: String): LogOffActivity {
        val page = post("user/token/info", "token" to token).getJSONObject("data").getString("zhuxiaoIp")
        return Robolectric.buildActivity(LogOffActivity::class.java,
            Intent().putExtra(LogOffActivity.HTML_KEY, page)).setup().get()
    }

    @Test
    fun bridgeFromThePageLogsOffAndGoesToLogin() {
        val token = signIn()
        val a = launch(token)
        LogOffActivity.JsBridge(a).accountCancellation()
        // Success clears the stored token and shows a message dialog, and the backend then rejects
        // the old token with 401; confirming the dialog finishes the screen and opens login.
        waitUntil("log-off") { UserStore["userToken"] == null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("账号已注销", dialog.findViewById<TextView>(R.id.tv_message_message).text.toString())
        assertEquals(401, post("user/token/info", "token" to token).getInt("code"))
        dialog.findViewById<TextView>(R.id.tv_message_confirm).performClick()
        assertTrue(a.isFinishing)
        assertEquals(LoginActivity::class.java.name, nextStarted(a)!!.component!!.className)
    }

    @Test
    fun bridgeFromAnotherOriginDoesNothing() {
        val token = signIn()
        val a = launch(token)
        a.findViewById<BrowserView>(R.id.web_log_off).loadUrl("http://127.0.0.2:1/logoff.html")
        LogOffActivity.JsBridge(a).accountCancellation()
        idle()
        assertNull(ShadowDialog.getLatestDialog()) // a request would show the loading dialog
        // Nothing changed: the token is still stored and the backend still accepts it with 200.
        assertEquals(token, UserStore["userToken"])
        assertEquals(200, post("user/token/info", "token" to token).getInt("code"))
    }
}
