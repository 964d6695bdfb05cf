package com.torrelia.mrjd.app

import android.app.Application
import android.os.Process
import app.http.HttpClientHolder
import app.util.AppConfig
import app.util.DebugTree
import app.util.UserStore
import com.torrelia.mrjd.ui.crash.RestartActivity
import manager.AppManager
import network.LocalStore
import timber.log.Timber

/**
 * Sets up what the screens rely on: the key-value store, the server and the stored login token,
 * the activity stack, logging in debug builds and the crash screen.
 */
class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        UserStore.init(this)
        HttpClientHolder.baseUrl = AppConfig.BASE_URL
        LocalStore.getInstance().put("token", UserStore.getString("userToken"))
        AppManager.getInstance().init(this)
        if (AppConfig.IS_DEBUG_MODE) {
            Timber.plant(DebugTree())
        }
        Thread.setDefaultUncaughtExceptionHandler { _, throwable ->
            Timber.e(throwable)
            RestartActivity.startRestartActivity(this)
            Process.killProcess(Process.myPid())
        }
    }
}
