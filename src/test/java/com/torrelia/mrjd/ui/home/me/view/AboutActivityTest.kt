/*
 * Checks that the About screen shows AppConfig.VERSION_NAME and that tapping the check-version row
 * asks the server, then either shows an update dialog or toasts that there is none. checkForUpdate
 * builds the page, checks the version label and taps the row, and updateDialogs keeps only the
 * dialogs that match the update dialog.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.view.View
import android.widget.TextView
import app.util.AppConfig
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class AboutActivityTest {

    private fun checkForUpdate(): AboutActivity {
        val page = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(AppConfig.VERSION_NAME, page.findViewById<TextView>(R.id.tv_about_version).text.toString())
        page.findViewById<View>(R.id.fl_about_check_version).performClick()
        return page
    }

    /**
     * A dialog counts only if it is showing and contains tv_update_update, so loading or other
     * dialogs are not counted.
     */
    private fun updateDialogs() = ShadowDialog.getShownDialogs()
        .filter { it.isShowing && it.findViewById<View>(R.id.tv_update_update) != null }

    @Test
    fun showsTheVersionAndOffersTheUpdate() {
        checkForUpdate()
        waitUntil("the update dialog") { updateDialogs().size == 1 }
    }

    @Test
    fun upToDateToastsNoUpdate() {
        val version = backend.content().getAsJsonObject("appVersion")
        // With isNewVersion set to true, the page toasts update_no_update and shows no update
        // dialog. The finally block puts back false because the backend content is shared with
        // later tests.
        version.addProperty("isNewVersion", true)
        try {
            val page = checkForUpdate()
            waitUntil("the reply") { ShadowToast.getTextOfLatestToast() == page.getString(R.string.update_no_update) }
            assertEquals(listOf<Any>(), updateDialogs())
        } finally {
            version.addProperty("isNewVersion", false)
        }
    }
}
