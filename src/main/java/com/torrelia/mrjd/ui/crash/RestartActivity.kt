/*
 * Sends the app back to its start screen after a crash. The companion helpers start the splash
 * screen or this activity from any Context. When this activity's data initialises, it opens the
 * splash screen, closes itself and then shows the crash hint toast, so it never stays on screen.
 */
package com.torrelia.mrjd.ui.crash

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.torrelia.mrjd.R
import com.torrelia.mrjd.ui.login.SplashActivity
import base.BaseActivity

/**
 * 捕捉异常activity
 *
 */
class RestartActivity : BaseActivity() {
    companion object {
        fun startSplashActivity(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            // A Context that is not an Activity, such as the application, has no task to start
            // into, so the new-task flag is needed there; an Activity context starts the screen in
            // its own task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun startRestartActivity(context: Context) {
            val intent =
                Intent(context, RestartActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView() {}

    override fun initData() {
        startSplashActivity(this)
        finish()
        toast(R.string.common_crash_hint)
    }
}
