/*
 * Robolectric tests of helper methods reached through BindPhoneActivity and MoreProductsActivity:
 * request signing, joining, channel and screen size, the permission dialog, the login guard and
 * the status layout's states. Each test builds a fresh activity. The status test runs the main
 * looper until the product load finishes before it drives the layout.
 */
package app.sdk

import android.Manifest.permission.CAMERA
import android.content.Context
import android.net.ConnectivityManager
import android.widget.LinearLayout
import android.widget.TextView
import app.util.UserStore
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.ui.home.me.view.MoreProductsActivity
import com.torrelia.mrjd.ui.login.BindPhoneActivity
import com.torrelia.mrjd.ui.login.LoginActivity
import com.torrelia.mrjd.widget.StatusLayout
import core.ShareListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTestRunner
import java.security.MessageDigest
import java.util.TreeMap

@RunWith(AppTestRunner::class)
class AppApiStatusViewTest {

    private fun host() = buildActivity(BindPhoneActivity::class.java).setup().get()

    @Test
    fun signatureJoinChannelAndScreenSize() {
        val a = host()
        // The expected signature drops the sign and key entries and the empty and null values,
        // takes the rest in key order joined by &, appends the fixed key pair, and is the MD5
        // digest of that string as uppercase hex.
        val params = TreeMap<Any, Any?>(mapOf("b" to "2", "a" to "1", "sign" to "s", "key" to "k", "c" to "", "d" to null))
        val md5 = MessageDigest.getInstance("MD5").digest("a=1&b=2&key=YOUR_API_KEY".toByteArray())
        assertEquals(md5.joinToString("") { "%02X".format(it) }, a.buildSignature("UTF-8", params))
        assertEquals("x,y,z", a.joinWithComma(listOf("x", "y", "z")))
        // Joining null gives an empty string, not null.
        assertEquals("", a.joinWithComma(null))
        assertEquals("debug", a.getChannel(a))
        assertFalse(a.isLargeScreen(a))
    }

    @Test
    @Config(qualifiers = "xlarge")
    fun xlargeScreenIsLarge() = assertTrue(host().let { it.isLargeScreen(it) })

    @Test
    fun requestPermissionsConfirmsAtOnceOrAsksThroughTheDialog() {
        val a = host()
        val answers = mutableListOf<String>()
        val listener = object : ShareListener {
            override fun onConfirm() { answers += "confirm" }
            override fun onCancel() { answers += "cancel" }
        }
        // Confirm is clicked first and cancel second, and both close the dialog. Only cancel
        // reaches the listener, because confirm goes on to the system permission request that is
        // checked below.
        for (button in listOf(R.id.tv_message_confirm, R.id.tv_message_cancel)) {
            a.requestPermissions(a, "需要相机", listener, CAMERA)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("需要相机", dialog.findViewById<TextView>(R.id.tv_message_message).text.toString())
            dialog.findViewById<TextView>(button).performClick()
            assertFalse(dialog.isShowing)
        }
        assertArrayEquals(arrayOf(CAMERA), shadowOf(a).lastRequestedPermission.requestedPermissions)
        shadowOf(getApplication()).grantPermissions(CAMERA)
        a.requestPermissions(a, "需要相机", listener, CAMERA)
        // Once the permission is granted, the call confirms at once, so the answers are cancel
        // from the dialog and then confirm.
        assertEquals(listOf("cancel", "confirm"), answers)
    }

    @Test
    fun ensureLoggedInOpensLoginOnlyWhenSignedOut() {
        val a = host()
        // When signed out, ensureLoggedIn returns false and starts LoginActivity; with a token
        // stored it returns true and starts nothing.
        assertFalse(a.ensureLoggedIn(a))
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        UserStore.putString("userToken", "t")
        assertTrue(a.ensureLoggedIn(a))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * The status view is the layout's only LinearLayout child, and its second child holds the hint
     * text.
     */
    private fun statusView(layout: StatusLayout) =
        (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<LinearLayout>().single()

    private fun hint(layout: StatusLayout) = (statusView(layout).getChildAt(1) as TextView).text.toString()

    @Test
    fun statusLoadingThenHiddenEmptyErrorsAndRetry() {
        val a = buildActivity(MoreProductsActivity::class.java).setup().get()
        val layout = a.getStatusLayout()!!
        waitUntil("products") { !layout.isShow() }
        a.loadProducts()
        // Reloading shows the layout again, with no hint text while it loads.
        assertTrue(layout.isShow())
        assertEquals("", hint(layout))
        waitUntil("products again") { !layout.isShow() }
        a.showEmpty()
        assertEquals("暂无数据", hint(layout))
        var retries = 0
        val retry = object : StatusLayout.OnRetryListener { override fun onRetry(layout: StatusLayout) { retries++ } }
        a.showError(retry)
        assertEquals("请求出错，请稍后重试", hint(layout))
        statusView(layout).performClick()
        assertEquals(1, retries)
        // With no active network, showError switches to the connection hint.
        shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        a.showError(retry)
        assertEquals("网络连接失败，请检查网络", hint(layout))
        a.hideStatus()
        assertFalse(layout.isShow())
    }
}
