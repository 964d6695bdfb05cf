/*
 * Tests the profile completion screen that asks a new user for a nickname and an optional avatar.
 * launch signs in a user without a nickname, starts the screen through its own start() with a JSON
 * info string, and builds the activity from the captured intent. Each launch replaces the a field,
 * so a test can open the screen twice. An avatar is picked by answering the image select request
 * with a file path. Saving uploads that file and writes the profile, which is checked by reading
 * user info with the token.
 */
package com.torrelia.mrjd.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.TestSupport.post
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.ui.home.view.HomeActivity
import com.torrelia.mrjd.ui.select.view.ImageSelectActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner
import java.io.File
import java.net.URL

@RunWith(AppTestRunner::class)
class CompleteInfoActivityTest {

    private lateinit var a: CompleteInfoActivity
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs in a user without a nickname and opens the screen by its start(). */
    private fun launch(info: String = """{"nickname":"","isNeedPerfect":true}"""): String {
        val token = signIn(nickname = null)
        CompleteInfoActivity.start(app, info)
        // Building from the intent that start() produced checks that start() passes the info the
        // screen needs.
        a = Robolectric.buildActivity(CompleteInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        return token
    }

    private fun tap(id: Int) = a.findViewById<View>(id).performClick()
    private fun name(s: String) = a.findViewById<TextView>(R.id.et_complete_info_name).setText(s)
    private fun info(token: String) = post("user/token/info", "token" to token).getJSONObject("data")
    /**
     * Leaving the screen means both starting home and finishing.
     */
    private fun home() {
        assertEquals(HomeActivity::class.java.name, nextStarted(a)!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    private fun pick(path: String) {
        tap(R.id.tv_complete_info_album)
        val select = nextStarted(a)!!
        assertEquals(ImageSelectActivity::class.java.name, select.component!!.className)
        // Answers the select request as if one image path was chosen, passed in the images extra.
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, Intent().putStringArrayListExtra("images", arrayListOf(path)))
    }

    @Test
    fun pickedAvatarIsUploadedAndSavedWithTheName() {
        val token = launch()
        // Five known bytes are enough to compare the uploaded copy byte for byte.
        val file = File(app.cacheDir, "avatar.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4, 5)) }
        pick(file.path)
        name("小明")
        tap(R.id.iv_complete_info_end)
        waitUntil("saved") { a.isFinishing }
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
        home()
        val user = info(token)
        assertEquals("小明", user.getString("nickname"))
        // The expected address uses the oss.endpoint system property, and the file fetched from
        // the saved URL must match the local bytes.
        val prefix = "http://mrjd-images.${System.getProperty("oss.endpoint")}/upload/"
        val url = user.getString("headImg")
        assertTrue(url, url.startsWith(prefix) && url.endsWith(".png"))
        assertArrayEquals(file.readBytes(), URL(url).readBytes())
    }

    @Test
    fun skipAndAnUnchangedNameSendNothingAndTheNameIsRequired() {
        launch()
        // With an empty name, saving is refused with a toast and the screen stays.
        tap(R.id.iv_complete_info_end)
        assertEquals(a.getString(R.string.common_name_input_error), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        name("小红")
        // Skip leaves even when a name has been typed.
        tap(R.id.tv_complete_info_skip)
        home()
        // With an existing nickname left unchanged, saving goes straight home and no dialog is
        // ever shown.
        launch("""{"nickname":"老王"}""")
        tap(R.id.iv_complete_info_end)
        home()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun failedUploadKeepsTheScreenAndANewNameIsSavedAlone() {
        launch()
        // The path points to a file that was never written, so the upload fails.
        pick(File(app.cacheDir, "missing.png").path)
        name("小刚")
        tap(R.id.iv_complete_info_end)
        waitUntil("failure") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.upload_fail) }
        // A dialog was shown during the upload and is closed again, while the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || a.isFinishing)
        val token = launch("""{"nickname":"老王"}""")
        name("老李")
        tap(R.id.iv_complete_info_end)
        waitUntil("saved") { a.isFinishing }
        home()
        val user = info(token)
        // Only the name is saved; the avatar stays empty.
        assertEquals(listOf("老李", ""), listOf(user.getString("nickname"), user.getString("headImg")))
    }
}
