package app.util

import android.content.Context
import com.torrelia.mrjd.ui.login.LoginActivity
import manager.AppManager
import network.LocalStore

/**
 * Opens the login screen.
 */
object LoginHelper {

    /** Opens the login screen; with clearLogin the stored login is dropped first. */
    @JvmStatic
    fun toLogin(context: Context, clearLogin: Boolean) {
        if (clearLogin) {
            clearToken()
        }
        LoginActivity.start(context)
    }

    /** Drops the stored login and closes every screen. */
    @JvmStatic
    fun logout() {
        clearToken()
        AppManager.getInstance().finishAllActivities()
    }

    private fun clearToken() {
        UserStore.remove("userToken")
        LocalStore.getInstance().remove("token")
    }
}
