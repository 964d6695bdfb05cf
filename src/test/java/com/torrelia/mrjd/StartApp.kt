package com.torrelia.mrjd

import testsupport.AppTestRunner
import testsupport.Backend

import android.content.Intent
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import com.torrelia.mrjd.ui.login.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The start (README): the host's part only. Launches the app from its launcher activity against
 * the backend stand-in and prints what the first screen shows. Not part of the test run.
 */
@RunWith(AppTestRunner::class)
class StartApp {
    @Test
    fun start() {
        println("[start] backend stand-in at http://localhost:${Backend.server.port()}/")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        val dialog = ShadowDialog.getLatestDialog()
        val root = dialog?.window?.decorView ?: splash.window.decorView
        println("[start] first screen: ${splash.javaClass.simpleName}" + if (dialog != null) " with a dialog" else "")
        texts(root).forEach { println("[start]   $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
