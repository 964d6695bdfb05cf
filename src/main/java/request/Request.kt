/*
 * Builds an OkHttp request from an ApiSpec, sends it on the shared client and hands the parsed
 * reply back on the main thread. Calls go api() then request(): request() calls build(), which
 * gathers params() and, for POST, body(); the reply is parsed with the callback's type and passed
 * to deliver(). The spec must be set by api() before request() is called, or the lateinit access
 * throws.
 */
package request

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.callback.HttpCallback
import app.gson.GsonHolder
import app.http.HttpClientHolder
import com.torrelia.mrjd.http.model.HttpData
import network.LocalStore
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.lang.reflect.Modifier

/**
 * One request to the server: GET sends the parameters as the query, POST as a form (multipart
 * when a File is among them) or as JSON when the request's body type says so. The parameters are
 * the pairs in LocalStore and the request class's own non-null fields.
 */
class Request(private val owner: LifecycleOwner?, private val method: String) {

    private lateinit var spec: ApiSpec

    fun api(spec: ApiSpec): Request {
        this.spec = spec
        return this
    }

    /**
     * onStart runs on the calling thread before the call is queued; every later callback goes
     * through deliver.
     */
    fun request(callback: HttpCallback<*>) {
        val call = HttpClientHolder.client.newCall(build())
        callback.onStart(call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(callback, call, null, e)

            override fun onResponse(call: Call, response: Response) {
                // A non-2xx status, a missing body or bad JSON all end in onFail through the
                // catch; use closes the response in every case.
                val result = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                        GsonHolder.gson().fromJson<Any?>(it.body!!.string(), callback.getType())
                    }
                } catch (e: Exception) {
                    return deliver(callback, call, null, e)
                }
                // A parsed HttpData whose code is not the success code is treated as a failure
                // carrying the server's message.
                if (result is HttpData<*> && result.code != HttpData.SUCCESS_CODE) {
                    deliver(callback, call, null, Exception(result.message))
                } else {
                    deliver(callback, call, result, null)
                }
            }
        })
    }

    private fun deliver(callback: HttpCallback<*>, call: Call, result: Any?, error: Exception?) {
        Handler(Looper.getMainLooper()).post {
            // Replies for an owner that is already destroyed are dropped, onEnd included; with no
            // owner they are always delivered.
            if (owner?.lifecycle?.currentState == Lifecycle.State.DESTROYED) return@post
            @Suppress("UNCHECKED_CAST")
            if (error == null) (callback as HttpCallback<Any?>).onSucceed(result) else callback.onFail(error)
            callback.onEnd(call)
        }
    }

    private fun params(): Map<String, Any> {
        // LocalStore pairs go in first, so a spec field with the same name replaces them.
        val params = LinkedHashMap<String, Any>(LocalStore.getInstance().getParams())
        var type: Class<*>? = spec.javaClass
        // Walks up the class chain so that inherited fields count too; static, synthetic and null
        // fields are skipped.
        while (type != null && type != Any::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                field.get(spec)?.let { params[field.name] = it }
            }
            type = type.superclass
        }
        return params
    }

    private fun build(): okhttp3.Request {
        val url = (HttpClientHolder.baseUrl + spec.path()).toHttpUrl()
        val params = params()
        if (method == "GET") {
            val builder = url.newBuilder()
            // Every value is sent as its toString(), so a File here would go as its path.
            params.forEach { (key, value) -> builder.addQueryParameter(key, value.toString()) }
            return okhttp3.Request.Builder().url(builder.build()).get().build()
        }
        return okhttp3.Request.Builder().url(url).post(body(params)).build()
    }

    private fun body(params: Map<String, Any>): RequestBody {
        // JSON wins even when a File is among the parameters; otherwise any File switches the body
        // to multipart.
        if ((spec as? RequestType)?.getBodyType() == BodyType.JSON) {
            return GsonHolder.gson().toJson(params).toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        if (params.values.any { it is File }) {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            params.forEach { (key, value) ->
                if (value is File) builder.addFormDataPart(key, value.name, value.asRequestBody("application/octet-stream".toMediaType()))
                else builder.addFormDataPart(key, value.toString())
            }
            return builder.build()
        }
        val builder = FormBody.Builder()
        params.forEach { (key, value) -> builder.add(key, value.toString()) }
        return builder.build()
    }
}
