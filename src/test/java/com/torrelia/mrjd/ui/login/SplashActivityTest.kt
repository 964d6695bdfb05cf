/*
 * Tests where the splash screen goes after its start delay; launch covers that delay by advancing
 * the main looper two seconds. Without the stored loginFirst flag, a consent dialog blocks
 * navigation until it is confirmed, and confirming stores the flag and opens home. With the flag
 * set and ad data stored, the screen goes to the ad screen. A launcher intent into a task the
 * splash does not root makes it finish at once.
 */
package com.torrelia.mrjd.ui.login

import android.content.Intent
import android.widget.TextView
import app.util.UserStore
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.nextStarted
import com.torrelia.mrjd.ui.home.view.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testsupport.AppTestRunner
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class SplashActivityTest {

    private fun launch(intent: Intent? = null): SplashActivity {
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Two seconds of looper time cover the splash delay before any check runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return activity
    }

    @Test
    fun consentDialogUntilAcceptedThenHome() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNull(nextStarted(splash))
        dialog.findViewById<TextView>(R.id.tv_simple_confirm_confirm).performClick()
        // Confirming stores the flag, so later launches skip the dialog.
        assertEquals(true, UserStore["loginFirst"])
        assertEquals(HomeActivity::class.java.name, nextStarted(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun acceptedConsentGoesToTheStoredSplashAd() {
        UserStore.put("loginFirst", true)
        // One stored ad entry is enough for the ad screen to be chosen over home.
        UserStore.putString("splashAdData", """[{"img":"x.png","url":"http://localhost/","time":3}]""")
        val splash = launch()
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing ?: false)
        assertEquals(SplashAdActivity::class.java.name, nextStarted(splash)!!.component!!.className)
    }

    @Test
    fun launcherIntentIntoAnExistingTaskFinishes() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        // Set before setup, because the existing-task check runs while the activity is being
        // created.
        org.robolectric.Shadows.shadowOf(controller.get()).setIsTaskRoot(false)
        controller.setup()
        assertTrue(controller.get().isFinishing)
    }
}
