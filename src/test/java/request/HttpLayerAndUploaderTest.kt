/*
 * Tests of the app's HTTP layer and its object-store uploader, run against the server that the
 * test runner starts once and shares, plus one short-lived local HttpServer. Each request goes
 * through HttpClientHolder.post or get with an api object and a callback tied to a
 * BindPhoneActivity. The callback records success or the failure in fields that several steps of
 * one test share; the test resets them by hand between requests and polls them with waitUntil.
 * backend.lastRequest shows the parameters that arrived, including the added _method entry.
 */
package request

import app.callback.HttpCallback
import app.http.HttpClientHolder
import com.sun.net.httpserver.HttpServer
import com.torrelia.mrjd.TestSupport.backend
import com.torrelia.mrjd.TestSupport.newPhone
import com.torrelia.mrjd.TestSupport.idle
import com.torrelia.mrjd.TestSupport.waitUntil
import com.torrelia.mrjd.http.api.info.PasswordApi
import com.torrelia.mrjd.http.api.info.UploadInfoApi
import com.torrelia.mrjd.http.api.login.RegisterApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.login.BindPhoneActivity
import j3.b_2
import j3.d_2
import j3.f_2
import oss.OssUploader
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.shadows.ShadowToast
import q3.y1_2
import q3.z1_2
import testsupport.AppTestRunner
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(AppTestRunner::class)
class HttpLayerAndUploaderTest {

    private var failure: Exception? = null
    private var success = false

    private fun callback(owner: BindPhoneActivity) = object : HttpCallback<HttpData<Any>>(owner) {
        override fun onSucceed(result: HttpData<Any>?) { success = true }
        // Also runs the parent's failure handling; the first test expects a toast carrying the
        // same message afterwards.
        override fun onFail(e: Exception?) { failure = e; super.onFail(e) }
    }

    @Test
    fun unsentRequestClassesReachTheServerAndCodesOtherThan200Fail() {
        val a = buildActivity(BindPhoneActivity::class.java).setup().get()
        val phone = newPhone()
        HttpClientHolder.post(a).api(PasswordApi().setPhone(phone).setCode("1234").setPassword("pw")).request(callback(a))
        waitUntil("reply") { failure != null }
        // The server answers a path it has no handler for with HTTP 200 and code 404 in the JSON
        // body, so this failure shows that the app fails on the body's code and not on the HTTP
        // status. The POST sends exactly phone, code and password.
        assertEquals(mapOf("phone" to phone, "code" to "1234", "password" to "pw", "_method" to "POST"), backend.lastRequest("user/password"))
        assertEquals("接口不存在", failure!!.message)
        assertEquals("接口不存在", ShadowToast.getTextOfLatestToast())
        failure = null
        HttpClientHolder.get(a).api(RegisterApi().setPhone(phone).setCode("99")).request(callback(a))
        waitUntil("reply") { failure != null }
        assertEquals(mapOf("phone" to phone, "code" to "99", "_method" to "GET"), backend.lastRequest("user/register"))
    }

    @Test
    fun jsonBodyTypeSendsJson() {
        val a = buildActivity(BindPhoneActivity::class.java).setup().get()
        var type = ""
        var body = ""
        // Port 0 picks a free loopback port. The handler keeps the Content-Type header and the raw
        // body, then replies with a body code of 200 so that onSucceed runs.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            type = ex.requestHeaders.getFirst("Content-Type")
            body = String(ex.requestBody.readBytes())
            val reply = """{"code":200,"message":"ok"}""".toByteArray()
            ex.sendResponseHeaders(200, reply.size.toLong()); ex.responseBody.write(reply); ex.close()
        }
        server.start()
        // The base URL is restored in finally, so later tests reach the shared server again even
        // if the wait here fails.
        val base = HttpClientHolder.baseUrl
        try {
            HttpClientHolder.baseUrl = "http://localhost:${server.address.port}/"
            HttpClientHolder.post(a).api(UploadInfoApi().setUser(UploadInfoApi.Bean("名字", "h.png", null))).request(callback(a))
            waitUntil("reply") { success }
        } finally {
            HttpClientHolder.baseUrl = base
            server.stop(0)
        }
        // type is passed as the message, so a failing check prints the header that was actually
        // sent.
        assertTrue(type, type.startsWith("application/json"))
        val json = JSONObject(body)
        assertEquals("名字", json.getString("nickname"))
        assertEquals("h.png", json.getString("headImg"))
    }

    @Test
    fun noCallbackOnceTheOwnerIsDestroyed() {
        val controller = buildActivity(BindPhoneActivity::class.java).setup()
        val a = controller.get()
        // The owner is destroyed before the request is even made.
        controller.pause().stop().destroy()
        val phone = newPhone()
        HttpClientHolder.post(a).api(PasswordApi().setPhone(phone)).request(callback(a))
        // Waits until the server has seen this phone and the client's dispatcher has no running
        // call, so the reply has been handled. idle then drains queued main-thread work, and
        // failure must still be null.
        waitUntil("request") { backend.lastRequest("user/password")?.get("phone") == phone && HttpClientHolder.client.dispatcher.runningCallsCount() == 0 }
        idle()
        assertNull(failure)
    }

    @Test
    fun uploaderPutsThroughD2WithProgressAndOtherCallsRefuse() {
        // Index-derived bytes (0 to 127, then wrapping to negatives) make any reordering or
        // truncation visible in the byte comparison.
        val bytes = ByteArray(20_000) { it.toByte() }
        val file = File(getApplication().cacheDir, "up.bin").apply { writeBytes(bytes) }
        // A time-based key keeps uploads in different runs against the shared server from
        // overwriting each other.
        val key = "d2-${System.nanoTime()}.bin"
        var progress = 0L to 0L
        var done: String? = null
        val callback = object : OssUploader.UploadCallback {
            override fun onSuccess(request: y1_2, result: z1_2?) { done = "ok" }
            override fun onProgress(request: y1_2?, currentSize: Long, totalSize: Long) { progress = currentSize to totalSize }
            override fun onFailure(request: y1_2?, clientException: b_2?, serviceException: f_2?) { done = "fail" }
        }
        OssUploader.getInstance().upload(OssUploader.BUCKET_NAME, key, file.path, "t", callback)
        waitUntil("upload") { done != null }
        assertEquals("ok", done)
        // The server keeps a PUT addressed to a bucket sub-host as /bucket/key, so this path
        // checks both the bucket and the "t/" prefix taken from the last upload argument.
        assertArrayEquals(bytes, backend.`object`("/mrjd-images/t/$key"))
        assertEquals(20_000L to 20_000L, progress)
        done = null
        // Uploading from a path with no file must end in onFailure, not onSuccess.
        OssUploader.getInstance().upload(OssUploader.BUCKET_NAME, key, File(file.parent, "missing").path, "t", callback)
        waitUntil("failure") { done != null }
        assertEquals("fail", done)
        val client = d_2(getApplication(), "http://localhost:${backend.port()}", m3.c_2())
        assertThrows(UnsupportedOperationException::class.java) { client.N(OssUploader.BUCKET_NAME, key, 60) }
    }
}
