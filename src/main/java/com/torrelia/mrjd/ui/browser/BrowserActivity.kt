/*
 * Shows a web page in a BrowserView. start puts the address into the intent, initView attaches the
 * view and makes the page title the screen title, and initData loads the address from the intent.
 */
package com.torrelia.mrjd.ui.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import base.BaseActivity
import com.torrelia.mrjd.R
import com.torrelia.mrjd.widget.BrowserView

/**
 * 浏览器页面
 */
open class BrowserActivity : BaseActivity() {

    companion object {

        const val URL_EXTRA = "url"

        /** 打开网页；空地址不打开 */
        fun start(context: Context, url: String) {
            // An empty address returns without starting anything.
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, BrowserActivity::class.java)
            intent.putExtra(URL_EXTRA, url)
            // Starting an activity from a context that is not an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /** 网页 */
    private val browserView: BrowserView? by lazy { findViewById(R.id.wv_browser_view) }

    override fun getLayoutId(): Int {
        return R.layout.browser_activity
    }

    override fun initView() {
        // Runs after BaseActivity has set the layout, so the lazy lookup finds the view.
        browserView?.attach(this)
        // 网页标题作为页面标题
        browserView?.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Null or empty titles keep the current screen title.
                if (!title.isNullOrEmpty()) {
                    setTitle(title)
                }
            }
        }
    }

    override fun initData() {
        // Without the extra, nothing is loaded.
        getStringValue(URL_EXTRA)?.let { browserView?.loadUrl(it) }
    }
}
