/*
 * Drives the course detail screen under Robolectric against the local test backend, signing in
 * first and waiting until the price has loaded. The tests read the rendered prices, title, buy
 * label and web content address, and hide the old price by editing the backend's shared course
 * data in place. They also tap buy and count the orders the backend records. Only one test changes
 * the shared data, and it puts the old price of 129 back in a finally block.
 */
package com.torrelia.mrjd.ui.home.view

import android.graphics.Paint
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class CourseDetailActivityTest {

    /**
     * Returns only once the price field shows 99.0, so every check sees the loaded course rather
     * than the empty layout.
     */
    private fun launch(): CourseDetailActivity {
        signIn()
        val page = Robolectric.buildActivity(CourseDetailActivity::class.java).setup().get()
        waitUntil("the course") { page.text(R.id.tx_price) == "99.0" }
        return page
    }

    private fun CourseDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun CourseDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun showsThePricesWithTheHigherOldPriceStruckThrough() {
        val page = launch()
        assertEquals("99.0", page.text(R.id.tv_course_price))
        assertEquals("论语精读30讲", page.text(R.id.tx_bookname))
        assertEquals("立即购买", page.text(R.id.btn_buy))
        assertTrue(page.shown(R.id.lin_before_price) && page.shown(R.id.tx_before_price))
        assertEquals("￥129", page.text(R.id.tx_before_price))
        // The struck-through look is a paint flag rather than part of the text, so it is read from
        // the view paint's bit mask.
        val flags = page.findViewById<TextView>(R.id.tx_before_price).paint.flags
        assertTrue(flags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals("http://localhost:${backend.port()}/img/course_detail.png",
            shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl)
    }

    @Test
    fun oldPriceNotAboveThePriceIsHidden() {
        // Edits the first course object the backend serves; launch comes after, so the screen
        // loads the changed value.
        val course = backend.content().getAsJsonArray("courses")[0].asJsonObject
        // An old price equal to the price, 99 against 99, counts as not above it.
        course.addProperty("originalPrice", 99)
        try {
            val page = launch()
            assertFalse(page.shown(R.id.lin_before_price) || page.shown(R.id.tx_before_price))
        } finally {
            course.addProperty("originalPrice", 129)
        }
    }

    @Test
    fun buyCreatesAnOrderThatStaysUnpaidWithoutWeChat() {
        val page = launch()
        // Counted before the tap, so the check below proves exactly one new order whatever earlier
        // tests left behind.
        val before = backend.orders().size
        page.findViewById<View>(R.id.btn_buy).performClick()
        val missing = page.getString(R.string.wechat_is_not_installed)
        // The test treats this toast as the sign that the order call has returned.
        waitUntil("the order reply") { ShadowToast.getTextOfLatestToast() == missing }
        val orders = backend.orders()
        assertEquals(before + 1, orders.size)
        assertEquals(mapOf("courseId" to "3", "isIpad" to "0", "paid" to false),
            orders.last().filterKeys { it in setOf("courseId", "isIpad", "paid") })
        assertFalse(page.isFinishing)
    }
}
