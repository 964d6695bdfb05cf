/*
 * Runs WeChat login for one page at a time and hands the result to that page's callback. login()
 * records the page and callback as the pending login, and a result is delivered only while that
 * same record is still pending. A newer login() call, or a release() for that page, therefore
 * silences the older login.
 */
package social

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import oaid.OaidProvider
import wechat.WeChatAuthService

/**
 * 第三方登录（微信）
 */
object LoginManager {

    private const val APP_ID = "YOUR_WECHAT_APP_ID"

    /** 等待授权结果的页面和回调 */
    private class PendingLogin(val activity: Activity, val callback: ThirdPartyLogin.ThirdPartyLoginCallback)

    /**
     * The single pending login; each login() call replaces it, and it is cleared when a result
     * arrives or its page is released.
     */
    private var pending: PendingLogin? = null

    /** 启动时调用；微信授权由 WeChatAuthService 完成，这里没有要准备的 */
    @Suppress("UNUSED_PARAMETER")
    fun init(application: Application, isTestMode: Boolean) {}

    /** 设备的 OAID，没有时为空串 */
    fun getOaid(): String? = OaidProvider.getOaid()

    /** 发起授权；结果在主线程回调，页面已 release 时丢弃 */
    fun login(activity: Activity, platform: LoginPlatform, callback: ThirdPartyLogin.ThirdPartyLoginCallback) {
        val login = PendingLogin(activity, callback)
        pending = login
        callback.onPlatformStart(platform)
        WeChatAuthService.authorize(object : WeChatAuthService.Callback {
            override fun onAuthorized(openId: String?, nickname: String?, headImg: String?) {
                // Compared by identity, so a result for a login that was superseded or released is
                // dropped.
                if (pending !== login) {
                    return
                }
                pending = null
                callback.onLoginSuccess(platform, ThirdPartyLogin.ThirdPartyAuthResult(openId, nickname, headImg))
            }

            override fun onError(error: Throwable) {
                if (pending !== login) {
                    return
                }
                pending = null
                callback.onPlatformError(platform, error)
            }
        })
    }

    /** 页面的 onActivityResult 转到这里；微信授权不经过它 */
    @Suppress("UNUSED_PARAMETER")
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

    /** 页面销毁时调用，丢掉它还在等的回调 */
    fun release(activity: Activity) {
        // Clears the pending login only when it belongs to this page; another page's login keeps
        // waiting.
        if (pending?.activity === activity) {
            pending = null
        }
    }

    /** 是否安装了该平台的应用 */
    fun isInstalled(context: Context, platform: LoginPlatform): Boolean {
        return when (platform) {
            LoginPlatform.WECHAT -> WXAPIFactory.createWXAPI(context, APP_ID, false).isWXAppInstalled
        }
    }
}
