/*
 * Robolectric tests of ImageSaver's download and copy, ClickThrottle's tap window, DebugTree's log
 * tag and the null checks of CollectionIterators.iteratorOf. Downloads come from the TestSupport
 * backend, and results that arrive on other threads are awaited by running the main looper.
 */
package app.util

import android.os.Environment
import android.util.Log
import app.iterate.CollectionIterators
import app.iterate.IterableSource
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.waitUntil
import app.iterate.Callback
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import testsupport.AppTestRunner
import timber.log.Timber
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(AppTestRunner::class)
class UtilitiesAndImageSaverTest {

    /** Saves the image and returns whether the listener was told of success. */
    private fun save(url: String): Boolean {
        var result: Boolean? = null
        ImageSaver.downloadImage(getApplication(), url, object : ImageSaver.DownloadListener {
            override fun onFailure() { result = false }
            override fun onSuccess(path: String?) { result = true }
        })
        // Runs the looper until one of the listener's callbacks sets result.
        waitUntil("save result") { result != null }
        return result!!
    }

    @Test
    fun downloadImageCopiesItUnderTheDownloadPathAndReportsACopyThatFails() {
        val url = "http://localhost:${backend.port()}/img/saver-${System.nanoTime()}.png"
        val folder = File(Environment.getExternalStorageDirectory(), ImageSaver.DOWNLOAD_PATH)
        folder.parentFile!!.mkdirs()
        // A plain file in place of the download folder makes the save fail; once it is deleted the
        // save succeeds, and the folder holds a copy of the served bytes.
        folder.writeText("a file where the folder goes")
        assertFalse(save(url))
        folder.delete()
        assertTrue(save(url))
        assertTrue(folder.listFiles()!!.any { it.readBytes().contentEquals(URL(url).readBytes()) })
    }

    @Test
    fun copyFileCopiesEveryByte() {
        val dir = getApplication().cacheDir
        // 2500 bytes whose values cycle through every byte value, so a short or shifted copy would
        // differ.
        val bytes = ByteArray(2500) { it.toByte() }
        val src = File(dir, "src.bin").apply { writeBytes(bytes) }
        ImageSaver.copyFile(src, File(dir, "dst.bin"))
        assertArrayEquals(bytes, File(dir, "dst.bin").readBytes())
    }

    @Test
    fun secondTapWithin1500MsIsRapid() {
        // The first read starts the timing. A read 2000 ms later is not rapid, one 1499 ms after
        // that is, and one a further 1501 ms on is not.
        ClickThrottle.isRapidTap
        ShadowSystemClock.advanceBy(2000, MILLISECONDS)
        assertFalse(ClickThrottle.isRapidTap)
        ShadowSystemClock.advanceBy(1499, MILLISECONDS)
        assertTrue(ClickThrottle.isRapidTap)
        ShadowSystemClock.advanceBy(1501, MILLISECONDS)
        assertFalse(ClickThrottle.isRapidTap)
    }

    @Test
    fun debugTreeTagsWithFileAndLineEvenPast23Chars() {
        Timber.plant(DebugTree())
        try {
            // The line number is taken on the same source line as the log call, so the expected
            // (file:line) tag matches even though it is longer than 23 characters.
            Timber.i("hello"); val line = Throwable().stackTrace[0].lineNumber
            val log = ShadowLog.getLogs().last { it.msg == "hello" }
            assertEquals("(UtilitiesAndImageSaverTest.kt:$line)", log.tag)
            assertEquals(Log.INFO, log.type)
        } finally {
            Timber.uprootAll()
        }
    }

    @Test
    fun iteratorOfChecksInArgumentOrderThenReturnsTheSourcesIterator() {
        val iterator = mutableListOf(1).iterator()
        var asked = 0
        val source = IterableSource { asked++; iterator }
        val callback = object : Callback {}
        // With both arguments null the message names respond, the first label; with only the
        // callback null it names request. The source is asked for its iterator only after both
        // checks pass.
        val both = assertThrows(NullPointerException::class.java) { CollectionIterators.iteratorOf(null, "respond", null, "request") }
        assertTrue(both.message!!.endsWith("respond"))
        val second = assertThrows(NullPointerException::class.java) { CollectionIterators.iteratorOf(source, "respond", null, "request") }
        assertTrue(second.message!!.endsWith("request"))
        assertEquals(0, asked)
        assertSame(iterator, CollectionIterators.iteratorOf(source, "respond", callback, "request"))
    }
}
