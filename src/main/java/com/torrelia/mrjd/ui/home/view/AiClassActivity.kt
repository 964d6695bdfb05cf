/*
 * Opens the browser screen in AiClassActivity for a given address, passing it under
 * BrowserActivity.URL_EXTRA and skipping null or empty addresses.
 */
package com.torrelia.mrjd.ui.home.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torrelia.mrjd.ui.browser.BrowserActivity

/**
 * AI 课堂页面
 */
class AiClassActivity : BrowserActivity() {

    companion object {

        /** 打开 AI 课堂；空地址不打开 */
        fun start(context: Context, url: String) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, AiClassActivity::class.java)
            intent.putExtra(BrowserActivity.URL_EXTRA, url)
            // A non-Activity context, such as the application context, has no task to start into,
            // so NEW_TASK is added; from an Activity the page joins the caller's task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
