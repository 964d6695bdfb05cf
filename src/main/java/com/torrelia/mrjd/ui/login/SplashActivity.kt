/*
 * Shows the launch screen, gets privacy consent once, and then sends the user on. The Lottie view
 * fades in over 1500 ms. When the fade ends, a stored loginFirst flag leads straight to
 * navigateNext. Without the flag, a dialog that cannot be cancelled offers the agreements, and
 * confirming it stores the flag. navigateNext sets up the SDKs only after consent, opens either
 * the splash ad or home, and finishes.
 */
package com.torrelia.mrjd.ui.login

import android.animation.Animator
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.HtmlApi
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.view.HomeActivity
import com.tencent.bugly.crashreport.CrashReport
import app.util.AppConfig
import app.util.UserStore
import core.BaseDialog
import dialog.DialogConfig
import social.LoginManager
import base.BaseActivity
import app.util.LoginHelper

class SplashActivity : BaseActivity() {

    /**
     * If this view is missing, the animation chain in initListener is skipped and nothing leads on
     * to navigation.
     */
    private val lottieView: LottieAnimationView? by lazy { findViewById(R.id.lav_splash_lottie) }
    
    override fun getLayoutId() = R.layout.splash_activity

    override fun initData() {

    }

    /**
     * A launcher MAIN intent reaching a task that is already running finishes this copy, so a
     * second splash is not stacked on top of the task.
     */
    override fun checkTaskRoot() {
        if (!isTaskRoot) {
            val intent = intent
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                finish()
                return
            }
        }
        super.checkTaskRoot()
    }

    override fun initListener() {
        // The end of this fade is the only trigger for navigation or the consent dialog.
        lottieView?.animate()
            ?.alpha(1f)
            ?.setDuration(1500)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // The dialog shows unless the stored value is exactly true, which covers both
                    // a missing key and false.
                    if (UserStore["loginFirst"] == true) {
                        navigateNext()
                    } else {
                        BaseDialog.Builder<BaseDialog.Builder<*>>(context).apply {
                            setLayout(R.layout.privacy_note_dialog)
                            setWidth(DialogConfig.DEFAULT.width())
                            // The dialog cannot be cancelled, so the user has to choose confirm or
                            // cancel.
                            setCancelable(false)
                            // The agreement links open in the browser and leave the dialog showing
                            // for when the user returns.
                            setOnClickListener(R.id.tv_privacy_user_agreement, object : BaseDialog.OnClickListener<View> {
                                override fun onClick(dialog: BaseDialog?, view: View) {
                                    // 用户协议
                                    BrowserActivity.start(context, HtmlApi.HTML_USER)
                                }
                            })
                            setOnClickListener(R.id.tv_privacy_private_agreement, object : BaseDialog.OnClickListener<View> {
                                override fun onClick(dialog: BaseDialog?, view: View) {
                                    // 隐私协议
                                    BrowserActivity.start(context, HtmlApi.HTML_PRIVACY)
                                }
                            })
                            setOnClickListener(R.id.tv_simple_confirm_confirm, object : BaseDialog.OnClickListener<View> {
                                override fun onClick(dialog: BaseDialog?, view: View) {
                                    dialog?.dismiss()
                                    // The flag is stored before navigating, so later launches skip
                                    // the dialog.
                                    UserStore.put("loginFirst", true)
                                    navigateNext()
                                }
                            })
                            setOnClickListener(R.id.tv_simple_confirm_cancel, object : BaseDialog.OnClickListener<View> {
                                override fun onClick(dialog: BaseDialog?, view: View) {
                                    dialog?.dismiss()
                                    // Cancel only dismisses and logs out; this screen starts no
                                    // navigation here.
                                    LoginHelper.logout()
                                }
                            })
                        }.show()
                    }
                }
                override fun onAnimationCancel(animation: Animator?) {

                }
                override fun onAnimationRepeat(animation: Animator?) {}
            })
    }

    /**
     * Both system bars are hidden for a full-screen splash.
     */
    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun onBackPressed() {
        // 禁用退出
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The SDKs start only through navigateNext, which means after consent. The OAID and the device
     * ID are saved under userOAID and userUUID.
     */
    fun initSdks() {
        val application = application
        LoginManager.init(application, AppConfig.IS_TEST_MODE)
        // 捕获全局 Crash 并进行上报
        CrashReport.initCrashReport(application, AppConfig.BUILD_HASH, AppConfig.IS_DEBUG_MODE)
        val oaid = LoginManager.getOaid()
        UserStore.put("userOAID", oaid)
        val androidID = Settings.System.getString(application.contentResolver, Settings.Secure.ANDROID_ID)
        UserStore.put("userUUID", androidID)
    }

    fun navigateNext() {
        initSdks()
        // An ad opens only if splashAdData is non-empty and is not the literal string "null", so a
        // stored "null" goes to home.
        if (!TextUtils.isEmpty(UserStore.getString("splashAdData")) && UserStore.getString("splashAdData") != "null") {
            SplashAdActivity.start(this)
        } else {
            HomeActivity.start(this)
        }
        // The splash finishes after either route so it does not stay in the back stack.
        finish()
    }
}
