/*
 * Covers the mine screen. It loads the profile for the stored token, its rows open the feedback,
 * about, contact, report, agreement, course, info and log-off screens, and exit logs out. launch
 * builds MineActivity with the aiClassUrl extra, open taps a view and returns the next intent the
 * activity started (or null), and opens also checks the target class. The second test uses a token
 * the backend rejects.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.UserStore
import com.jeremyliao.liveeventbus.core.LiveEventBusCore
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.http.api.HtmlApi
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.view.AiClassActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class MineActivityTest {

    /** Screens of earlier tests stay alive on the bus; a home screen there would drop the token too. */
    @Before
    fun freshBus() = (LiveEventBusCore::class.java.getDeclaredField("bus").apply { isAccessible = true }
        .get(LiveEventBusCore.get()) as MutableMap<*, *>).clear()

    private fun launch(url: String?) = Robolectric.buildActivity(MineActivity::class.java,
        Intent().putExtra("aiClassUrl", url)).setup()

    private fun Activity.open(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return nextStarted(this)
    }

    private fun Activity.opens(id: Int, screen: Class<*>) = open(id)!!.also { assertEquals(screen.name, it.component!!.className) }

    @Test
    fun profileAndMenuOpenTheirScreensThenLogout() {
        val token = signIn(nickname = "小明")
        // The avatar URL points at the backend with the token as the file name, so lastRequest can
        // show that this test's image was fetched.
        val img = "http://localhost:${backend.port()}/img/${token}.png"
        post("user/token/updateNew", "token" to token, "headImg" to img)
        val mine = launch("http://localhost/ai").get()
        val name = mine.findViewById<TextView>(R.id.tv_mine_name)
        waitUntil("profile") { name.text.toString() == "小明" }
        waitUntil("avatar") { backend.lastRequest("img/$token.png") != null && mine.findViewById<ImageView>(R.id.iv_mine_avatar).drawable != null }

        mine.opens(R.id.sb_mine_feedback, FeedBackActivity::class.java)
        mine.opens(R.id.sb_setting_about, AboutActivity::class.java)
        mine.opens(R.id.sb_setting_contact, ContactUsActivity::class.java)
        mine.opens(R.id.sb_setting_report, ReportActivity::class.java)
        // The agreement row passes HtmlApi.HTML_PRIVACY, the course row passes the aiClassUrl
        // extra through, and the info row passes the loaded profile as JSON.
        assertEquals(HtmlApi.HTML_PRIVACY, mine.opens(R.id.sb_setting_agreement, BrowserActivity::class.java).getStringExtra("url"))
        assertEquals("http://localhost/ai", mine.opens(R.id.sb_mine_course, AiClassActivity::class.java).getStringExtra("url"))
        val info = mine.opens(R.id.rl_mine_info, ModifyInfoActivity::class.java).getStringExtra("mineData")!!
        assertTrue(info, info.contains("\"nickname\":\"小明\"") && info.contains(img))
        assertEquals("http://localhost:${backend.port()}/logoff.html",
            mine.opens(R.id.sb_mine_account_write_off, LogOffActivity::class.java).getStringExtra("logoffHtml"))

        mine.findViewById<View>(R.id.sb_mine_exit).performClick()
        waitUntil("logout") { mine.isFinishing }
        assertNull(UserStore["userToken"])
        assertEquals(401, post("user/token/info", "token" to token).getInt("code"))
    }

    @Test
    fun rejectedTokenLoadsNoProfileKeepsTheTokenOnFailedLogoutAndClosesOnReturnWithoutIt() {
        UserStore.putString("userToken", "stale")
        // The token is set in both UserStore and the network LocalStore, so the screen's requests
        // carry the rejected value.
        network.LocalStore.getInstance().put("token", "stale")
        val controller = launch(null)
        val mine = controller.get()
        waitUntil("failure") { ShadowToast.getTextOfLatestToast() == "登录已失效，请重新登录" }
        // Without a loaded profile, the info and log-off rows start nothing, and the course row
        // starts nothing either because launch got a null URL.
        assertNull(mine.open(R.id.rl_mine_info))
        assertNull(mine.open(R.id.sb_mine_account_write_off))
        assertNull(mine.open(R.id.sb_mine_course))
        // Clears the earlier toast so the wait below reacts only to the logout reply.
        ShadowToast.reset()
        mine.findViewById<View>(R.id.sb_mine_exit).performClick()
        waitUntil("logout failure") { ShadowToast.getTextOfLatestToast() != null }
        assertFalse(mine.isFinishing)
        assertEquals("stale", UserStore["userToken"])
        // Returning to the screen while a token is stored keeps it open; once the token is
        // removed, the next restart finishes it.
        controller.pause().stop().restart()
        assertFalse(mine.isFinishing)
        UserStore.remove("userToken")
        controller.stop().restart()
        assertTrue(mine.isFinishing)
    }
}
