package com.torrelia.mrjd.ui.select.view

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.provider.MediaStore
import com.torrelia.mrjd.ui.login.BindPhoneActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testsupport.AppTestRunner
import java.io.File

@RunWith(AppTestRunner::class)
class CameraActivityTest {

    private val events = mutableListOf<String>()

    /** Starts the camera through actionStart from a host screen, with a capture app installed. */
    private fun launch(): Pair<BindPhoneActivity, Intent> {
        val info = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "cam"; name = "cam.Capture" } }
        shadowOf(getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), info)
        val host = buildActivity(BindPhoneActivity::class.java).setup().get()
        CameraActivity.actionStart(host, false, object : CameraActivity.OnCameraListener {
            override fun onSuccess(file: File) { events += "ok ${file.path}" }
            override fun onError(details: String) { events += "error $details" }
            override fun onCancel() { events += "cancel" }
        })
        return host to shadowOf(host).nextStartedActivity
    }

    private fun answer(host: BindPhoneActivity, start: Intent, camera: CameraActivity) {
        assertTrue(camera.isFinishing)
        shadowOf(host).receiveResult(start, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
    }

    @Test
    fun withoutPermissionsFinishesWithMinusTwoAndTheLaunchFailMessage() {
        val (host, start) = launch()
        val camera = buildActivity(CameraActivity::class.java, start).setup().get()
        assertEquals(-2, shadowOf(camera).resultCode)
        answer(host, start, camera)
        assertEquals(listOf("error 打开相机失败"), events)
    }

    @Test
    fun capturedFileReachesTheCallersListener() {
        shadowOf(getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        // As on a device, DCIM lies under the external storage root that the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val (host, start) = launch()
        val file = start.getSerializableExtra(CameraActivity.FILE_EXTRA) as File
        val camera = buildActivity(CameraActivity::class.java, start).setup().get()
        val capture = shadowOf(camera).nextStartedActivity
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        file.writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(camera).receiveResult(capture, RESULT_OK, null)
        answer(host, start, camera)
        assertEquals(listOf("ok ${file.path}"), events)
    }
}
