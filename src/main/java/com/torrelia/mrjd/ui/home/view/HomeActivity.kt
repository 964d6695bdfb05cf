/*
 * Home screen that caches splash ad data, loads course data to pick the learn button image and
 * build learnUrl, and checks for an app update once per activity instance. initData starts these
 * requests, and a LOGIN_REFRESH bus event repeats the course and version requests on value 0.
 * onNewIntent posts that 0. learnUrl is shared state: the Me and Learn buttons do nothing until a
 * course response has set it. The update path runs from checkAppVersion to showUpdateDialog, which
 * either installs an already downloaded APK through getInstallIntent or starts a background
 * download.
 */
package com.torrelia.mrjd.ui.home.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import anim.AnimStyle
import base.BaseActivity
import app.callback.HttpCallback
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.course.CourseDataApi
import com.torrelia.mrjd.http.api.login.SplashAdApi
import com.torrelia.mrjd.http.api.me.AppVersionApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.home.me.view.MineActivity
import com.torrelia.mrjd.ui.home.me.view.MoreProductsActivity
import core.BaseDialog
import app.gson.GsonHolder
import manager.AppManager
import app.http.HttpClientHolder
import okhttp3.Call
import permission.Permission
import util.ApkDownloader
import app.util.AppConfig
import app.util.ClickThrottle
import app.util.LoginHelper
import app.util.UserStore
import java.io.File

class HomeActivity : BaseActivity() {

    private val buyButton: View? by lazy { findViewById<View>(R.id.btn_home_buy) }
    private val moreButton: View? by lazy { findViewById<View>(R.id.btn_home_more) }
    private val meButton: View? by lazy { findViewById<View>(R.id.btn_home_me) }
    private val learnButton: AppCompatImageView? by lazy {
        findViewById<AppCompatImageView>(
            R.id.btn_home_learn,
        )
    }

    /**
     * Stays null until loadCourseData succeeds with non-null data, so Me and Learn clicks are
     * ignored until then.
     */
    private var learnUrl: String? = null

    override fun getLayoutId() = R.layout.home_activity

    override fun initData() {
        loadSplashAd()
        // The splash ad request runs regardless, while course data and the version check run only
        // when ensureLoggedIn returns true.
        if (ensureLoggedIn(this)) {
            loadCourseData()
            checkAppVersion()
        }
        // The observer is bound to this activity's lifecycle; 0 reloads, and any other value,
        // including null, opens login.
        LiveEventBus.get<Int>(LOGIN_REFRESH).observe(this) { event: Int? ->
            if (event == 0) {
                loadCourseData()
                checkAppVersion()
            } else {
                LoginHelper.toLogin(this, true)
            }
        }
    }

    override fun initListener() {
        setOnClickListener(buyButton, moreButton, meButton, learnButton)
    }

    override fun createStatusBarConfig(): ImmersionBar = super.createStatusBarConfig().navigationBarColor(R.color.white)

    override fun onBackPressed() {
        // Unless ClickThrottle.isRapidTap is true, a back press only shows the exit hint and
        // returns.
        if (!ClickThrottle.isRapidTap) {
            toast(R.string.home_exit_hint)
            return
        }

        moveTaskToBack(false)
        // The task is moved to the back first, and every activity is finished 300 ms later through
        // AppManager.
        postDelayed({ AppManager.getInstance().finishAllActivities() }, 300)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_home_buy -> {
                if (ensureLoggedIn(this)) {
                    startActivity(CourseDetailActivity::class.java)
                }
            }

            R.id.btn_home_more -> startActivity(MoreProductsActivity::class.java)

            R.id.btn_home_me -> {
                if (ensureLoggedIn(this)) {
                    // Opens only once learnUrl is set; otherwise the click does nothing.
                    learnUrl?.let { MineActivity.start(this, it) }
                }
            }

            R.id.btn_home_learn -> {
                if (ensureLoggedIn(this)) {
                    learnUrl?.let { AiClassActivity.start(this, it) }
                }
            }

            else -> {}
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Posts 0 so the observer registered in initData reloads course data; the version check is
        // skipped because updateChecked is already true after the first check.
        LiveEventBus.get<Int>(LOGIN_REFRESH).post(0)
    }

    fun loadCourseData() {
        HttpClientHolder.get(this).api(CourseDataApi()).request(
            object : HttpCallback<HttpData<CourseDataApi.Bean>?>(this) {
                public override fun onSucceed(bean: HttpData<CourseDataApi.Bean>?) {
                    bean?.let {
                        it.data?.let {
                            // isBuy selects the full learn icon; otherwise the trial icon is
                            // shown.
                            learnButton!!.setImageResource(if (it.isBuy) R.drawable.home_learn_ic else R.drawable.home_learn_try_ic)
                            // Example: url "<url>" becomes "<url>?UUID=<android id>&token=<stored
                            // userToken>&source=android&appType=3", with the id read from the
                            // system settings resolver.
                            learnUrl =
                                "${it.url}?UUID=${
                                    Settings.System.getString(
                                        application.contentResolver,
                                        Settings.Secure.ANDROID_ID
                                    )
                                }&token=${UserStore.getString("userToken")}&source=android&appType=3"
                        }
                    }
                }

                // Empty overrides with no super call, so the base callback's start and end
                // handling does not run for this request.
                public override fun onStart(call: Call?) {

                }

                public override fun onEnd(call: Call?) {

                }
            }
        )
    }

    /**
     * 安装应用
     */
    @Permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
    private fun installApk(file: File) {
        // Launches the intent built by getInstallIntent; it is reached only from the update dialog
        // when a complete file already exists.
        getContext().startActivity(getInstallIntent(file))
    }

    fun getInstallIntent(apkFile: File): Intent {
        val installIntent = Intent()
        installIntent.setAction(Intent.ACTION_VIEW)
        // On API 24 and above, a content URI is used from the FileProvider with authority
        // APPLICATION_ID + ".provider"; older versions get a plain file URI.
        val apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                getContext(),
                AppConfig.APPLICATION_ID + ".provider",
                apkFile
            )
        } else {
            Uri.fromFile(apkFile)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The grant flags let the installer read the content URI; they are added only on the
            // same API levels that use FileProvider.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive")
        // Adds NEW_TASK to the intent whatever context starts it.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return installIntent
    }

    fun loadSplashAd() {
        HttpClientHolder.get(this).api(SplashAdApi()).request(
            object : HttpCallback<HttpData<ArrayList<SplashAdApi.Bean>>>(this) {
                override fun onSucceed(bean: HttpData<ArrayList<SplashAdApi.Bean>>?) {
                    bean?.let {
                        it.getData()?.let {
                            // Writes the list as JSON under "splashAdData" only when it is
                            // non-empty, so a null or empty response leaves the earlier cache in
                            // place.
                            if (it.size > 0) {
                                UserStore
                                    .putString("splashAdData", GsonHolder.gson().toJson(it))
                            }
                        }
                    }
                }

                override fun onStart(call: Call?) {

                }

                override fun onEnd(call: Call?) {

                }
            })
    }

    private fun showUpdateDialog(bean: AppVersionApi.Bean) {
        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
        builder.setLayout(R.layout.update_dialog)
        builder.setAnimStyle(AnimStyle.getDefaultStyle())
        builder.setOnClickListener(R.id.tv_update_update, object : BaseDialog.OnClickListener<View> {
            override fun onClick(dialog: BaseDialog?, view: View) {
                dialog?.dismiss()
                // Every dot is removed from the version, so app name "Foo" with version "1.2.3"
                // gives "Foo123.apk" in the public Downloads folder.
                val fileName: String = builder.getString(R.string.app_name) +
                        Regex("\\.").replace(bean.newVersionNum, "") + ".apk"
                val apkFile = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    fileName
                )
                // An existing file whose length is at least appSize counts as fully downloaded and
                // is installed; otherwise a new download starts and a toast is shown.
                if (apkFile.exists() && bean.appSize <= apkFile.length()) {
                    installApk(apkFile)
                } else {
                    ApkDownloader(this@HomeActivity).download(bean.updateUrl, fileName)
                    this@HomeActivity.toast("已启动后台下载")
                }
            }
        })
        builder.setOnClickListener(R.id.tv_update_close, object : BaseDialog.OnClickListener<View> {
            override fun onClick(
                dialog: BaseDialog?,
                view: View
            ) {
                // Close only dismisses the dialog; it records nothing, so a later check could show
                // it again.
                dialog?.dismiss()
            }
        })
        builder.show()
    }

    /**
     * Set to true by the first call to shouldCheckUpdate and never reset in this class.
     */
    private var updateChecked = false

    /** The version is checked once per home screen, not again on every login refresh. */
    private fun shouldCheckUpdate(): Boolean {
        val shouldCheck = !updateChecked
        updateChecked = true
        return shouldCheck
    }

    fun checkAppVersion() {
        // The first call passes and marks the check as done, even if the request then fails.
        if (!shouldCheckUpdate()) return
        HttpClientHolder.get(this).api(AppVersionApi()).request(
            object : HttpCallback<HttpData<AppVersionApi.Bean>>(this) {
                override fun onSucceed(bean: HttpData<AppVersionApi.Bean>?) {
                    bean?.let {
                        it.data?.let {
                            // The dialog opens only when isNewVersion is false and updateUrl is
                            // non-empty.
                            if (!it.isNewVersion && !TextUtils.isEmpty(
                                    it.updateUrl
                                )
                            ) {
                                showUpdateDialog(it)
                            }
                        }
                    }
                }

                // Failure is swallowed: no message is shown and, since updateChecked is already
                // true, no retry happens.
                override fun onFail(e1: Exception?) {

                }

                override fun onStart(call: Call?) {

                }

                override fun onEnd(call: Call?) {

                }
            }
        )
    }

    companion object {
        /**
         * Event key shared by the observer in initData and the post in onNewIntent.
         */
        const val LOGIN_REFRESH: String = "loginRefresh"

        const val FRAGMENT_INDEX: String = "fragmentIndex"

        const val FRAGMENT_CLASS: String = "fragmentClass"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
            // it is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
