/*
 * Checks the contact-us screen built from the backend's contactUs content: the phone line, the
 * QR-code block, the way-number title that depends on whether an image URL exists, and the toast
 * when saving the QR image fails. launch waits for the phone text because the details arrive
 * asynchronously. Every test that changes contactUsImageUrl puts back img/contact.png in finally,
 * since later tests read the same content.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import testsupport.AppTestRunner
import java.net.ServerSocket

@RunWith(AppTestRunner::class)
class ContactUsActivityTest {

    private fun launch(): ContactUsActivity {
        val page = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        // The phone text is filled only after the reply arrives, so while it is empty the request
        // has not finished.
        waitUntil("the contact details") { page.text(R.id.tv_contactus_phone).isNotEmpty() }
        return page
    }

    private fun ContactUsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ContactUsActivity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun showsThePhoneAndTheQrCode() {
        val page = launch()
        assertEquals("拨打客服电话：400-820-1234", page.text(R.id.tv_contactus_phone))
        assertEquals(View.VISIBLE, page.visibility(R.id.ll_contactus_add))
        assertEquals(View.VISIBLE, page.visibility(R.id.ll_contactus_scan))
        // The QR image loads separately from the text, so it gets its own wait.
        waitUntil("the QR image") { page.findViewById<ImageView>(R.id.iv_contactus_rqcode).drawable != null }
        // With a QR image present, the phone line is titled as the second way.
        assertEquals("方式二", page.text(R.id.tv_contactus_phone_title))
    }

    @Test
    fun withoutAnImageThePhoneIsTheFirstWay() {
        val contact = backend.content().getAsJsonObject("contactUs")
        contact.addProperty("contactUsImageUrl", "")
        try {
            val page = launch()
            // An empty image URL hides the scan block, and the phone title switches to the first
            // way.
            assertEquals(View.GONE, page.visibility(R.id.ll_contactus_scan))
            assertEquals("方式一", page.text(R.id.tv_contactus_phone_title))
        } finally {
            contact.addProperty("contactUsImageUrl", "img/contact.png")
        }
    }

    @Test
    fun anUnreachableQrCodeGivesTheSaveFailureToast() {
        val contact = backend.content().getAsJsonObject("contactUs")
        // ServerSocket(0) binds any free port and use closes it again, so the URL points at a port
        // with nothing listening and the image download fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        contact.addProperty("contactUsImageUrl", "http://localhost:$closedPort/qr.png")
        try {
            // Storage read and write are granted before the tap, so the save attempt goes ahead
            // instead of stopping at a permission check.
            shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
            val page = launch()
            page.findViewById<View>(R.id.tv_contactus_goscan).performClick()
            waitUntil("the failure toast") { getTextOfLatestToast() == page.getString(R.string.bga_pp_save_img_failure) }
        } finally {
            contact.addProperty("contactUsImageUrl", "img/contact.png")
        }
    }
}
