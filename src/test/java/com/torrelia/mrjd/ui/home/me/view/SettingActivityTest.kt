/*
 * Checks the settings screen, which starts with profile JSON in mineData. Each item opens its
 * screen with the right extras, exit logs out and goes to login, and a meRefresh event on the bus
 * closes the screen. opens taps a view, takes the next intent the activity started and checks its
 * target class.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.app.Activity
import android.content.Intent
import android.view.View
import app.util.UserStore
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.idle
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.http.api.HtmlApi
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.login.LoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class SettingActivityTest {

    private fun launch(json: String) = Robolectric.buildActivity(SettingActivity::class.java,
        Intent().putExtra("mineData", json)).setup().get()

    private fun Activity.opens(id: Int, screen: Class<*>): Intent {
        findViewById<View>(id).performClick()
        return nextStarted(this)!!.also { assertEquals(screen.name, it.component!!.className) }
    }

    @Test
    fun itemsOpenTheirScreensAndLogoutGoesToLogin() {
        val token = signIn()
        val data = post("user/token/info", "token" to token).getJSONObject("data")
        val json = data.toString()
        val setting = launch(json)
        // The account item forwards mineData unchanged, and the log-off item passes the profile's
        // zhuxiaoIp as logoffHtml.
        assertEquals(json, setting.opens(R.id.sb_setting_account, ModifyInfoActivity::class.java).getStringExtra("mineData"))
        assertEquals(data.getString("zhuxiaoIp"),
            setting.opens(R.id.sb_setting_account_write_off, LogOffActivity::class.java).getStringExtra("logoffHtml"))
        setting.opens(R.id.sb_setting_about, AboutActivity::class.java)
        assertEquals(HtmlApi.HTML_PRIVACY, setting.opens(R.id.sb_setting_agreement, BrowserActivity::class.java).getStringExtra("url"))
        assertEquals(HtmlApi.HTML_USER, setting.opens(R.id.sb_setting_user_agreement, BrowserActivity::class.java).getStringExtra("url"))

        // Exit clears the stored token, finishes the screen and opens login, after which the
        // backend rejects the old token with 401.
        setting.findViewById<View>(R.id.sb_setting_exit).performClick()
        waitUntil("logout") { setting.isFinishing }
        assertNull(UserStore["userToken"])
        assertEquals(LoginActivity::class.java.name, nextStarted(setting)!!.component!!.className)
        assertEquals(401, post("user/token/info", "token" to token).getInt("code"))
    }

    @Test
    fun meRefreshClosesIt() {
        // An empty JSON object is enough to build the page. Idling first lets start-up work run,
        // so the screen is shown still open before the event.
        val setting = launch("{}")
        idle()
        assertFalse(setting.isFinishing)
        // Any Int posted on meRefresh, here 0, closes the screen once the main looper runs.
        LiveEventBus.get<Int>("meRefresh").post(0)
        idle()
        assertTrue(setting.isFinishing)
    }
}
