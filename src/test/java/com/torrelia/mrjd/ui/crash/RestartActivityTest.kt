/*
 * Covers the crash path. The default uncaught-exception handler starts RestartActivity in a new
 * task and kills the process, and RestartActivity then opens SplashActivity, finishes itself and
 * shows the restart toast.
 */
package com.torrelia.mrjd.ui.crash

import android.content.Intent
import android.os.Process
import com.torrelia.mrjd.ui.login.SplashActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestRunner

@RunWith(AppTestRunner::class)
class RestartActivityTest {

    @Test
    fun opensSplashFinishesAndToasts() {
        val a = buildActivity(RestartActivity::class.java).setup().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        assertEquals("程序出现异常，请重新打开", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun uncaughtExceptionOpensRestartInANewTask() {
        // Calls the installed handler directly instead of throwing, so the test thread survives;
        // the !! requires that app start-up has set a handler.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val started = shadowOf(getApplication()).nextStartedActivity
        assertEquals(RestartActivity::class.java.name, started.component!!.className)
        // The start is read from the application, not from an activity, and starting an activity
        // from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
