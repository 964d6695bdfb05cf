/*
 * Robolectric tests of the Mine tab inside HomeActivity: what its header shows when signed in and
 * when signed out, and which screen each list item, icon and link opens. Each test launches a
 * fresh HomeActivity, finds views in the mine fragment's view and clicks them, then checks the
 * target class of the next started intent. Signed-in data comes from the TestSupport backend, so
 * the tests run the main looper until its replies arrive.
 */
package app.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import com.torrelia.mrjd.ui.home.me.view.*
import com.torrelia.mrjd.ui.home.view.HomeActivity
import com.torrelia.mrjd.ui.login.LoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class MineFragmentTest {

    private lateinit var home: HomeActivity
    private lateinit var root: View

    private fun launch() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        root = home.supportFragmentManager.findFragmentById(R.id.fragment_home_mine)!!.requireView()
        // Drains the intents started during launch, so each later opens() sees only the one its
        // own click caused.
        while (nextStarted(home) != null) Unit
    }

    private fun text(id: Int): TextView = root.findViewById(id)!!

    private fun view(id: Int): View = root.findViewById(id)!!

    /**
     * Items are numbered from 1; the list is scrolled and the looper idled first so that the view
     * holder exists.
     */
    private fun item(n: Int): View {
        val list = root.findViewById<RecyclerView>(R.id.rv_mine)!!
        list.scrollToPosition(n - 1)
        idle()
        return list.findViewHolderForAdapterPosition(n - 1)!!.itemView
    }

    private fun opens(view: View, screen: Class<*>): Intent {
        view.performClick()
        return nextStarted(home)!!.also { assertEquals(screen.name, it.component!!.className) }
    }

    @Test
    fun signedOutShowsGoLoginAndGuardedItemsAskForLogin() {
        launch()
        assertEquals(View.VISIBLE, text(R.id.tv_mine_go_login).visibility)
        assertEquals(View.GONE, view(R.id.ll_mine_notice).visibility)
        opens(text(R.id.tv_mine_go_login), LoginActivity::class.java)
        // Items 1, 2, 3 and 8 and the settings icon need a signed-in user, while item 6, feedback,
        // opens without one.
        for (n in listOf(1, 2, 3, 8)) opens(item(n), LoginActivity::class.java)
        opens(view(R.id.iv_mine_setting), LoginActivity::class.java)
        opens(item(6), FeedBackActivity::class.java)
    }

    @Test
    fun signedInShowsProfileAndItemsOpenTheirScreens() {
        signIn(nickname = "阿青")
        launch()
        waitUntil("profile") { text(R.id.tv_mine_name).text.toString() == "阿青" }
        assertEquals(View.INVISIBLE, text(R.id.tv_mine_go_login).visibility)
        assertEquals(View.VISIBLE, view(R.id.ll_mine_notice).visibility)
        assertEquals("用户138****0000 刚刚购买了《论语精读30讲》", text(R.id.tv_mine_notice).text.toString())

        // Item 2 starts no activity when the user is signed in.
        item(2).performClick()
        assertNull(nextStarted(home))
        opens(item(4), MoreProductsActivity::class.java)
        assertEquals(HtmlApi.HTML_FAQ, opens(item(5), BrowserActivity::class.java).getStringExtra("url"))
        opens(item(6), FeedBackActivity::class.java)
        opens(item(7), ContactUsActivity::class.java)
        // Item 8 and the settings icon both pass the same mineData JSON, which carries the
        // nickname set at sign-in.
        val json = opens(item(8), SettingActivity::class.java).getStringExtra("mineData")!!
        assertTrue(json, json.contains("\"nickname\":\"阿青\""))
        assertEquals(json, opens(view(R.id.iv_mine_setting), SettingActivity::class.java).getStringExtra("mineData"))
        assertEquals(HtmlApi.HTML_USER, opens(text(R.id.tv_mine_user_agreement), BrowserActivity::class.java).getStringExtra("url"))
        assertEquals(HtmlApi.HTML_PRIVACY, opens(text(R.id.tv_mine_privacy_agreement), BrowserActivity::class.java).getStringExtra("url"))
    }

    @Test
    fun refreshWithARejectedTokenShowsTheSignedOutHeader() {
        val token = signIn()
        launch()
        waitUntil("profile") { text(R.id.tv_mine_name).text.isNotEmpty() }
        // Ends the token's session on the backend directly, so the next refresh is rejected while
        // the app still holds the token.
        post("user/token/quitAccount", "token" to token)
        LiveEventBus.get<Int>("meRefresh").post(0)
        waitUntil("failure") { text(R.id.tv_mine_go_login).visibility == View.VISIBLE }
        assertEquals("", text(R.id.tv_mine_name).text.toString())
        // The stored token stays in place after the rejection; only the header changes.
        assertEquals(token, UserStore["userToken"])
    }
}
