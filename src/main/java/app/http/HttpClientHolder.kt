package app.http

import androidx.lifecycle.LifecycleOwner
import okhttp3.OkHttpClient
import request.Request

/**
 * The app's HTTP client: the server's base URL, set by the Application, and one OkHttp client.
 */
object HttpClientHolder {

    /** The server every path is resolved against; it ends with "/". */
    @JvmStatic
    var baseUrl: String = ""

    @JvmStatic
    val client: OkHttpClient = OkHttpClient()

    @JvmStatic
    fun get(owner: LifecycleOwner?): Request = Request(owner, "GET")

    @JvmStatic
    fun post(owner: LifecycleOwner?): Request = Request(owner, "POST")
}
