/*
 * Loads a web page whose URL arrives as an intent extra and lets that page start account deletion
 * through a JavaScript bridge registered as "android". When the page calls accountCancellation,
 * the request is made only if the WebView's current URL has the same scheme, host and port as the
 * loaded URL. On success the stored user token is removed and a login refresh event is posted. A
 * dialog that cannot be dismissed by cancelling then shows the server message, and
 * LogOffDialogCallback handles its confirm button.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import app.http.HttpClientHolder
import app.callback.HttpCallback
import base.BaseActivity
import com.torrelia.mrjd.http.api.me.LogOffApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.widget.BrowserView
import dialog.MessageDialog
import app.util.UserStore

class LogOffActivity : BaseActivity() {

    companion object {
        const val HTML_KEY = "logoffHtml"

        fun start(context: Context, logoffHtml: String) {
            val intent = Intent(context, LogOffActivity::class.java)
            intent.putExtra(HTML_KEY, logoffHtml)
            context.startActivity(intent)
        }
    }

    private val browserView: BrowserView? by lazy { findViewById(R.id.web_log_off) }

    private var pageUrl: String? = null

    override fun getLayoutId(): Int {
        return R.layout.log_off_activity
    }

    override fun initView() {
        browserView!!.attach(this)
        browserView!!.addJavascriptInterface(JsBridge(this), "android")
        // The loaded URL is kept in pageUrl as the reference origin for later bridge calls.
        getStringValue(HTML_KEY)?.let {
            pageUrl = it
            browserView!!.loadUrl(it)
        }
    }

    private fun isPageOrigin(url: String?): Boolean {
        // Returns false when no page URL was loaded or the current URL is null.
        val expected = pageUrl?.let { Uri.parse(it) } ?: return false
        val current = url?.let { Uri.parse(it) } ?: return false
        return expected.scheme == current.scheme && expected.host == current.host && expected.port == current.port
    }

    override fun initListener() {
    }

    private fun requestLogOff() {
        HttpClientHolder.post(this)
            .api(LogOffApi())
            .request(object : HttpCallback<HttpData<String>>(this) {
                override fun onSucceed(data: HttpData<String>?) {
                    // Removes the stored token before the dialog appears, so the user is signed
                    // out even if the dialog is never confirmed.
                    UserStore.remove("userToken")
                    LiveEventBus.get<Int>("loginRefresh").post(0)
                    MessageDialog.Builder(context)
                        .setMessage(data?.getData())
                        .setConfirm(getString(R.string.common_got_it))
                        .setCancel(null)
                        .setCancelable(false)
                        .setListener(LogOffDialogCallback(this@LogOffActivity))
                        .show()
                }
            })
    }

    // Exposed to the web page as "android"; the page calls accountCancellation() to confirm
    class JsBridge(var activity: LogOffActivity) {

        @JavascriptInterface
        fun accountCancellation() {
            // JavascriptInterface methods are called on a WebView background thread, and
            // WebView.getUrl and the request must run on the UI thread.
            activity.runOnUiThread {
                if (activity.isPageOrigin(activity.browserView?.url)) {
                    activity.requestLogOff()
                }
            }
        }
    }
}
