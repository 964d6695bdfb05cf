/*
 * Exercises the feedback and report screens, which share the rv_feedback photo list, the content
 * and phone fields and the commit button. A photo is added by tapping the list's last row, the add
 * footer, which starts a picker whose result the test supplies as file paths. Commit uploads each
 * photo to object storage and then posts the content with the resulting URLs. Tests sign in and
 * grant storage permissions before building the screen, then check toasts, the stored feedback,
 * the uploaded bytes and whether the screen finishes.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.newPhone
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import testsupport.AppTestRunner
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(AppTestRunner::class)
class FeedbackReportTest {

    private fun <T : Activity> open(type: Class<T>): T {
        signIn()
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        return buildActivity(type).setup().get()
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_feedback)

    /** Lays the list out and returns its last row: the add footer while it is there. */
    private fun lastRow(a: Activity) = list(a).run {
        // Measuring and laying out at an exact 1000 by 1000 makes the RecyclerView create its rows
        // now, so the last child can be read.
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        measure(spec, spec); layout(0, 0, 1000, 1000); getChildAt(childCount - 1)
    }

    private fun hasFooter(a: Activity) = lastRow(a) is ImageView

    /** Taps the add footer and answers the picker with these files; returns the picker's intent. */
    private fun pick(a: Activity, vararg files: File): Intent {
        lastRow(a).performClick()
        val picker = shadowOf(a).nextStartedActivity
        // Answers the picker with RESULT_OK and an images list of paths; the 500 ms idle then lets
        // the adapter update land.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("images", ArrayList(files.map { it.path })))
        idleMainLooper(500, MILLISECONDS)
        return picker
    }

    /**
     * Each file holds its own name's bytes, so every upload has distinct content to compare.
     */
    private fun photo(name: String) = File(getApplication().cacheDir, name).apply { writeBytes(name.toByteArray()) }

    private fun commit(a: Activity, text: String) {
        a.findViewById<EditText>(R.id.et_feedback_content).setText(text)
        a.findViewById<View>(R.id.btn_feedback_commit).performClick()
    }

    private fun feedback(text: String): Map<String, Any> {
        // Waits until a feedback with this text reaches the backend, then returns the latest such
        // entry.
        waitUntil("feedback") { backend.feedbacks().any { it["content"] == text } }
        return backend.feedbacks().last { it["content"] == text }
    }

    @Test
    fun feedbackUploadsTwoPhotosAndListsTheirUrlsInOrder() {
        val a = open(FeedBackActivity::class.java)
        commit(a, "")
        assertEquals("请输入反馈内容！", getTextOfLatestToast())
        val p1 = photo("p1-${newPhone()}.png"); val p2 = photo("p2-${newPhone()}.png")
        pick(a, p1, p2)
        val text = "two photos ${newPhone()}"
        commit(a, text)
        val urls = feedback(text)["imgUrls"] as List<*>
        assertEquals(2, urls.size)
        listOf(p1, p2).forEachIndexed { i, p ->
            val key = (urls[i] as String).substringAfter(oss.OssUploader.ENDPOINT + "/")
            assertArrayEquals(p.readBytes(), backend.`object`("/mrjd-images/$key"))
        }
        waitUntil("finish") { a.isFinishing }
    }

    @Test
    fun failedUploadToastsAndSendsNothingThenARetrySendsEveryPhoto() {
        for (type in listOf(FeedBackActivity::class.java, ReportActivity::class.java)) {
            val a = open(type)
            // This file is never written, so its upload fails; writing one byte later makes it
            // exist for the retry.
            val gone = File(getApplication().cacheDir, "gone-${newPhone()}.png")
            pick(a, photo("kept-${newPhone()}.png"), gone)
            val text = "lost photo ${newPhone()}"
            commit(a, text)
            waitUntil("failure") { getTextOfLatestToast() == "上传失败" }
            // Sleeping and then idling lets the kept photo's upload end as well, so the dialog and
            // finish checks see the final state.
            Thread.sleep(300); idleMainLooper() // the other photo's upload ends too
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertFalse(a.isFinishing)
            assertTrue(backend.feedbacks().none { it["content"] == text })
            gone.writeBytes(byteArrayOf(1))
            commit(a, text)
            // The retry uploads both photos again, giving two URLs rather than just the one that
            // failed.
            assertEquals(2, (feedback(text)["imgUrls"] as List<*>).size)
        }
    }

    @Test
    fun reportWithoutPhotosIsSentAtOnce() {
        val a = open(ReportActivity::class.java)
        commit(a, "")
        assertEquals("请输入反馈内容！", getTextOfLatestToast())
        assertFalse(a.isFinishing)
        val text = "report ${newPhone()}"
        a.findViewById<EditText>(R.id.et_feedback_phone).setText("13800000000")
        commit(a, text)
        val f = feedback(text)
        assertEquals("13800000000", f["phone"])
        // With no photos, the feedback is posted right away with an empty imgUrls list and the
        // typed phone.
        assertEquals(emptyList<String>(), f["imgUrls"])
        waitUntil("finish") { a.isFinishing }
        assertEquals("提交反馈成功", getTextOfLatestToast())
    }

    @Test
    fun addFooterGoesAtThreePhotosAndComesBackOnDelete() {
        val a = open(ReportActivity::class.java)
        // maxSelect is 3 minus the photos already listed: 3 at first, then 3 − 2 = 1. At three
        // photos the footer goes, so itemCount is 3; deleting one brings the footer back, so the
        // count stays 3 (two photos plus the footer).
        assertEquals(3, pick(a, photo("a.png"), photo("b.png")).getIntExtra("maxSelect", 0))
        assertTrue(hasFooter(a))
        assertEquals(1, pick(a, photo("c.png")).getIntExtra("maxSelect", 0))
        assertEquals(3, list(a).adapter!!.itemCount)
        assertFalse(hasFooter(a))
        list(a).getChildAt(0).findViewById<View>(R.id.iv_photo_select_delete).performClick()
        assertTrue(hasFooter(a))
        assertEquals(3, list(a).adapter!!.itemCount)
        assertEquals(1, pick(a, photo("d.png")).getIntExtra("maxSelect", 0))
        assertFalse(hasFooter(a))
    }
}
