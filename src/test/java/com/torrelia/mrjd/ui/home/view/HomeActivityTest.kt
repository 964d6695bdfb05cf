/*
 * Exercises the home screen's three buttons, its update dialog and its back-to-exit timing.
 * Signed-in tests read the learn button's target only after the course state has arrived, found by
 * tapping until a start intent appears, and find the update dialog by a view inside it. Signed
 * out, launching already starts the login screen and every button leads there. Back handling is
 * checked by advancing the main looper clock in set steps rather than by real time.
 */
package com.torrelia.mrjd.ui.home.view

import android.content.Intent
import android.view.View
import android.widget.ImageView
import app.http.HttpClientHolder
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.idle
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.me.view.MineActivity
import com.torrelia.mrjd.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner
import java.util.concurrent.TimeUnit.HOURS
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(AppTestRunner::class)
class HomeActivityTest {

    private fun launch() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Returns the class name of the next started intent, or null when the click started nothing.
     */
    private fun HomeActivity.tap(id: Int): String? {
        findViewById<View>(id).performClick()
        return nextStarted(this)?.component?.className
    }

    /**
     * Other dialogs may be showing, so only those containing the update button count.
     */
    private fun updateDialogs() = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.tv_update_update) != null }

    @Test
    fun signedInHomeLearnsFromTheCourseStateAndOffersTheUpdate() {
        val token = signIn()
        val home = launch()
        var learn: Intent? = null
        // The tap sits inside the wait because the button starts nothing until the course state is
        // known, so each pass retries it.
        waitUntil("the course state") {
            home.findViewById<View>(R.id.btn_home_learn).performClick()
            learn = nextStarted(home)
            learn != null
        }
        assertEquals(AiClassActivity::class.java.name, learn!!.component!!.className)
        val url = learn!!.getStringExtra(BrowserActivity.URL_EXTRA)!!
        assertTrue(url, url.startsWith("http://localhost:${backend.port()}/aiClass.html?UUID="))
        // The token must appear as a whole query value, bounded by & on both sides.
        assertTrue(url, url.contains("&token=$token&"))
        val icon = home.findViewById<ImageView>(R.id.btn_home_learn).drawable
        // Once the course state has loaded, the icon is expected to be the trial drawable.
        assertEquals(R.drawable.home_learn_try_ic, shadowOf(icon).createdFromResId)
        waitUntil("the update dialog") { updateDialogs().any { it.isShowing } }
        assertEquals(CourseDetailActivity::class.java.name, home.tap(R.id.btn_home_buy))
        assertEquals(MineActivity::class.java.name, home.tap(R.id.btn_home_me))
    }

    @Test
    fun upToDateServerOffersNoUpdate() {
        val version = backend.content().getAsJsonObject("appVersion")
        // Set on the shared backend content and reset in finally; while it is true, no update
        // should be offered.
        version.addProperty("isNewVersion", true)
        try {
            signIn()
            launch()
            val calls = HttpClientHolder.client.dispatcher
            // An absent dialog means something only after every HTTP call is done, so this waits
            // until the OkHttp dispatcher holds no running or queued calls, then drains the
            // looper.
            waitUntil("the replies") { calls.runningCallsCount() + calls.queuedCallsCount() == 0 }
            idle()
            assertEquals(listOf<Any>(), updateDialogs())
        } finally {
            version.addProperty("isNewVersion", false)
        }
    }

    @Test
    fun signedOutTapsOpenLogin() {
        val home = launch()
        // Launching signed out already starts login once; that intent is consumed here so each tap
        // below is checked on its own.
        assertEquals(LoginActivity::class.java.name, nextStarted(home)?.component?.className)
        for (id in listOf(R.id.btn_home_buy, R.id.btn_home_me, R.id.btn_home_learn))
            assertEquals(LoginActivity::class.java.name, home.tap(id))
    }

    @Test
    fun secondBackWithinWindowExits() {
        val home = launch()
        ShadowLooper.idleMainLooper(1, HOURS) // past any earlier tap
        home.onBackPressed()
        assertEquals(home.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast())
        // The second press comes 1600 ms after the first, outside the window, so it only shows the
        // hint again, making two toasts.
        ShadowLooper.idleMainLooper(1600, MILLISECONDS)
        home.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(home.isFinishing)
        // The third press comes 1400 ms after the second, inside the window, so it exits without
        // another toast.
        ShadowLooper.idleMainLooper(1400, MILLISECONDS)
        home.onBackPressed()
        // Finishing is checked after a further 300 ms, so the exit may be posted rather than
        // immediate.
        ShadowLooper.idleMainLooper(300, MILLISECONDS)
        assertTrue(home.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
