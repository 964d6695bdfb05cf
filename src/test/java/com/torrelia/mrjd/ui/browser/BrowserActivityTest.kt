/*
 * Checks that BrowserActivity.start and AiClassActivity.start open their screens with the given
 * URL. The start calls are recorded on the application, and loaded takes the next recorded intent,
 * checks its target class, builds the activity from it through setup and returns the last URL its
 * WebView loaded.
 */
package com.torrelia.mrjd.ui.browser

import android.content.Intent
import android.webkit.WebView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.ui.home.view.AiClassActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class BrowserActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private val url get() = "http://localhost:${backend.port()}/meirixuejingdianagreement.html"

    /**
     * nextStartedActivity removes the intent it returns from the queue, so each call consumes one
     * start, and null means nothing is waiting.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    private fun <T : BrowserActivity> loaded(type: Class<T>): String? {
        val intent = started()!!
        assertEquals(type.name, intent.component!!.className)
        val page = Robolectric.buildActivity(type, intent).setup().get()
        return shadowOf(page.findViewById<WebView>(R.id.wv_browser_view)).lastLoadedUrl
    }

    @Test
    fun browserLoadsTheUrlItIsStartedWith() {
        BrowserActivity.start(app, url)
        assertEquals(url, loaded(BrowserActivity::class.java))
        // loaded already consumed the first start, so a null here proves that an empty URL starts
        // no activity at all.
        BrowserActivity.start(app, "")
        assertNull(started())
    }

    @Test
    fun aiClassLoadsTheUrlItIsStartedWith() {
        AiClassActivity.start(app, url)
        assertEquals(url, loaded(AiClassActivity::class.java))
    }
}
