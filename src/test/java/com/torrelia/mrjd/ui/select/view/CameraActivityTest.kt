/*
 * Robolectric tests of CameraActivity, started both directly through actionStart and from the
 * complete-profile screen's photo button. A capture component is registered with the shadow
 * package manager so that image-capture intents resolve. Robolectric never launches a started
 * activity, so each test takes the intent the host started, builds CameraActivity from it, and
 * feeds CameraActivity's result back to the host; the listener's calls then land in events. The
 * second test also answers the runtime-permission request by hand, first denying it and then
 * granting it.
 */
package com.torrelia.mrjd.ui.select.view

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.content.pm.ResolveInfo
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.torrelia.mrjd.R
import com.torrelia.mrjd.TestSupport.signIn
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.ui.login.BindPhoneActivity
import com.torrelia.mrjd.ui.login.CompleteInfoActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import testsupport.AppTestRunner
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(AppTestRunner::class)
class CameraActivityTest {

    /**
     * Each listener call appends one entry ("ok <path>", "error <details>" or "cancel"), so one
     * equality check proves both which callback ran and that it ran once.
     */
    private val events = mutableListOf<String>()

    /** Starts the camera through actionStart from a host screen, with a capture app installed. */
    private fun addCaptureApp() {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so an
        // intent with that action resolves to a component; the package and class names are
        // arbitrary.
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "cam.Capture" } }
        shadowOf(getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), info)
    }

    /**
     * Calls actionStart from a set-up BindPhoneActivity and returns that host with the intent it
     * started, from which the caller builds CameraActivity itself.
     */
    private fun launch(): Pair<BindPhoneActivity, Intent> {
        addCaptureApp()
        val host = buildActivity(BindPhoneActivity::class.java).setup().get()
        CameraActivity.actionStart(host, false, object : CameraActivity.OnCameraListener {
            override fun onSuccess(file: File) { events += "ok ${file.path}" }
            override fun onError(details: String) { events += "error $details" }
            override fun onCancel() { events += "cancel" }
        })
        return host to shadowOf(host).nextStartedActivity
    }

    /**
     * CameraActivity must already be finishing; its result code and data are then delivered to the
     * host as the answer to start, and only after that does the test inspect events.
     */
    private fun answer(host: Activity, start: Intent, camera: CameraActivity) {
        assertTrue(camera.isFinishing)
        shadowOf(host).receiveResult(start, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    @Test
    fun withoutPermissionsFinishesWithMinusTwoAndTheLaunchFailMessage() {
        val (host, start) = launch()
        val camera = buildActivity(CameraActivity::class.java, start).setup().get()
        // Nothing here grants the camera or storage permissions, so CameraActivity finishes during
        // setup with result code -2, and answer turns that into exactly one onError call.
        assertEquals(-2, shadowOf(camera).resultCode)
        answer(host, start, camera)
        assertEquals(listOf("error 打开相机失败"), events)
    }

    /** 拍照 on the complete-profile screen, 确定 on the hint; returns the request left with the system. */
    private fun takePhoto(host: CompleteInfoActivity): Intent {
        host.findViewById<View>(R.id.tv_complete_info_cream).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_message_confirm).performClick()
        return shadowOf(host).nextStartedActivity
    }

    /** Answers the permission request as the system does: every permission gets this result. */
    private fun reply(host: CompleteInfoActivity, request: Intent, result: Int) {
        // The host's permission request carries the permission names under this extra, and the
        // assert fixes the order in which it asks for them.
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        assertEquals(listOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA), names.toList())
        // Only a grant is also written to the shadow application, so later permission checks pass.
        // The reply intent holds the names plus one result per name, all equal to result.
        if (result == PERMISSION_GRANTED) shadowOf(getApplication()).grantPermissions(*names)
        shadowOf(host).receiveResult(request, RESULT_OK, Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
    }

    @Test
    fun takePhotoAsksTheSystemAndOnlyAGrantStartsTheCapture() {
        // As on a device, DCIM lies under the external storage root that the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        addCaptureApp()
        signIn()
        val host = buildActivity(CompleteInfoActivity::class.java).setup().get()
        reply(host, takePhoto(host), PERMISSION_DENIED)
        // After the denial the host starts nothing. After the grant its next start is the
        // CameraActivity intent, whose FILE_EXTRA names the file the photo must go to.
        assertNull(shadowOf(host).nextStartedActivity)
        reply(host, takePhoto(host), PERMISSION_GRANTED)
        val start = shadowOf(host).nextStartedActivity
        val file = start.getSerializableExtra(CameraActivity.FILE_EXTRA) as File
        val camera = buildActivity(CameraActivity::class.java, start).setup().get()
        val capture = shadowOf(camera).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        // The capture app is asked to write to EXTRA_OUTPUT, so the test writes three bytes into
        // that file itself, giving the later upload content, and then reports RESULT_OK with no
        // data.
        file.writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(camera).receiveResult(capture, RESULT_OK, null)
        answer(host, start, camera)
        // The photo is taken as the avatar 1 s later: 完成 then uploads it before going home.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        host.findViewById<TextView>(R.id.et_complete_info_name).setText("小明")
        host.findViewById<View>(R.id.iv_complete_info_end).performClick()
        // With a nickname filled in, the finish button starts no activity at once; the host
        // finishing, once the saving request completes, is what the test waits for.
        assertNull(shadowOf(host).nextStartedActivity)
        waitUntil("the avatar saved") { host.isFinishing }
    }
}
