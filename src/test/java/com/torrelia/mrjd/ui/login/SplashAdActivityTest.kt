/*
 * Tests the splash ad screen, which reads its ad from the JSON stored under splashAdData: an
 * image, a target URL and a time. Skip goes to home. The go button starts home and then the
 * browser on the ad URL. With no tap, the screen moves to home once the time of 3 has passed,
 * which shows up as 3000 ms of looper time. Every path also finishes the screen.
 */
package com.torrelia.mrjd.ui.login

import android.view.View
import app.util.UserStore
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.view.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import testsupport.AppTestRunner
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(AppTestRunner::class)
class SplashAdActivityTest {

    private fun launch(): SplashAdActivity {
        // The time of 3 is what the 2900 and 3000 ms steps in advancesHomeAfterTheAdTime measure
        // against.
        UserStore.putString("splashAdData", """[{"img":"x.png","url":"http://localhost/ad.html","time":3}]""")
        return Robolectric.buildActivity(SplashAdActivity::class.java).setup().get()
    }

    private fun SplashAdActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun skipGoesHome() {
        val ad = launch()
        ad.tap(R.id.btn_splash_skip)
        assertEquals(HomeActivity::class.java.name, nextStarted(ad)!!.component!!.className)
        assertTrue(ad.isFinishing)
    }

    @Test
    fun goOpensHomeThenTheAdUrl() {
        val ad = launch()
        ad.tap(R.id.btn_splash_go)
        val browser = nextStarted(ad)!! // the latest first: the browser is started after home
        assertEquals(BrowserActivity::class.java.name, browser.component!!.className)
        assertEquals("http://localhost/ad.html", browser.getStringExtra(BrowserActivity.URL_EXTRA))
        // Home was started too, before the browser, and the ad screen finishes after both.
        assertEquals(HomeActivity::class.java.name, nextStarted(ad)!!.component!!.className)
        assertTrue(ad.isFinishing)
    }

    @Test
    fun advancesHomeAfterTheAdTime() {
        val ad = launch()
        // At 2900 ms, just under three seconds, nothing has started.
        ShadowLooper.idleMainLooper(2900, MILLISECONDS)
        assertNull(nextStarted(ad))
        assertFalse(ad.isFinishing)
        // The next 100 ms reaches 3000 ms, and home starts.
        ShadowLooper.idleMainLooper(100, MILLISECONDS)
        assertEquals(HomeActivity::class.java.name, nextStarted(ad)!!.component!!.className)
        assertTrue(ad.isFinishing)
    }
}
