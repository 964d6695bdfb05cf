/*
 * Checks the more-products list fed by the backend's moreProducts content. Normal content fills
 * the RecyclerView with two items and hides the StatusLayout, an empty array shows the no-data
 * status, and a value that is not a list shows the request-error status, whose retry reloads.
 * launchWith swaps the content only until the page has launched and its status has appeared, then
 * restores the old value in finally, so the retry and later tests get the normal list.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.widget.StatusLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class MoreProductsActivityTest {

    private fun launch() = Robolectric.buildActivity(MoreProductsActivity::class.java).setup().get()

    private fun MoreProductsActivity.list() = findViewById<RecyclerView>(R.id.rv_products)

    private fun MoreProductsActivity.status() = findViewById<StatusLayout>(R.id.hl_products_hint)

    private fun MoreProductsActivity.shows(text: Int) = ArrayList<View>()
        .also { status().findViewsWithText(it, getString(text), View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    private fun MoreProductsActivity.waitForTheList() {
        // The default content holds two products, and once they are listed the status layout must
        // be hidden.
        waitUntil("the products") { list().adapter!!.itemCount == 2 }
        assertFalse(status().isShow())
    }

    /** Opens the page while the stand-in answers [products] for the list. */
    private fun launchWith(products: JsonElement, shown: Int): MoreProductsActivity {
        val content = backend.content()
        val old = content.get("moreProducts")
        content.add("moreProducts", products)
        try {
            val page = launch()
            waitUntil("the status") { page.status().isShow() && page.shows(shown) }
            return page
        } finally {
            content.add("moreProducts", old)
        }
    }

    @Test
    fun listsTheProductsFromTheServer() {
        val page = launch()
        page.waitForTheList()
        val first = page.list().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("每日学诗词", first.findViewById<TextView>(R.id.iv_product_title).text.toString())
    }

    @Test
    fun emptyListShowsTheEmptyStatus() {
        val page = launchWith(JsonArray(), R.string.status_layout_no_data)
        assertEquals(0, page.list().adapter!!.itemCount)
    }

    @Test
    fun failedReplyShowsTheErrorAndRetryReloads() {
        val page = launchWith(JsonPrimitive("not a list"), R.string.status_layout_error_request)
        // The status layout's last child is taken as the retry control; by now the content is
        // restored, so the reload fills the list.
        page.status().run { getChildAt(childCount - 1) }.performClick()
        page.waitForTheList()
    }
}
