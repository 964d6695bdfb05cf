/*
 * Shows the app's version name and lets the user ask the server whether a newer build exists. A
 * tap on the check-version row requests AppVersionApi. If an update applies, a dialog offers it.
 * Confirming reuses an APK already in the public Downloads folder when that file is large enough,
 * and hands it to the system installer through a view intent. Otherwise it starts a background
 * download.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import util.ApkDownloader
import app.util.AppConfig
import core.BaseDialog
import com.torrelia.mrjd.R
import permission.Permission
import com.torrelia.mrjd.http.api.me.AppVersionApi
import com.torrelia.mrjd.http.model.HttpData
import anim.AnimStyle
import app.http.HttpClientHolder
import app.callback.HttpCallback
import base.BaseActivity
import java.io.File

class AboutActivity : BaseActivity() {

    private val versionView: TextView? by lazy { findViewById(R.id.tv_about_version) }
    private val checkVersionLayout: FrameLayout? by lazy { findViewById(R.id.fl_about_check_version) }
    override fun getLayoutId(): Int {
        return R.layout.about_activity
    }

    override fun initData() {
        versionView!!.setText(AppConfig.VERSION_NAME)
    }

    override fun initView() {
        setOnClickListener(checkVersionLayout)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fl_about_check_version -> {
                // The callback is tied to this activity, and the result is handled only in
                // onSucceed; a null result or null data ends without any message.
                HttpClientHolder.get(this).api(AppVersionApi())
                    .request(object : HttpCallback<HttpData<AppVersionApi.Bean>>(this@AboutActivity) {

                        override fun onSucceed(result: HttpData<AppVersionApi.Bean>?) {
                            var bean = result?.data
                            if (bean != null) {
                                // When the server sets isNewVersion, only the no-update toast
                                // shows. In any other case, the dialog opens only if updateUrl is
                                // non-empty, and otherwise nothing happens.
                                if (bean.isNewVersion) {
                                    toast(R.string.update_no_update)
                                } else if (!TextUtils.isEmpty(bean.updateUrl)) {
                                    showUpdateDialog(bean)
                                }
                            }
                        }

                    })
            }
        }
    }

    @Permission(Manifest.permission.REQUEST_INSTALL_PACKAGES)
    fun installApk(apkFile: File) {
        context.startActivity(createInstallIntent(apkFile))
    }


    fun createInstallIntent(apkFile: File): Intent? {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val uri: Uri
        // 判读版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致,   参数3 共享的文件
            uri = FileProvider.getUriForFile(context, "${AppConfig.APPLICATION_ID}.provider", apkFile)
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            uri = Uri.fromFile(apkFile)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The intent is started through a plain Context in installApk, so it is given its own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }


    private fun showUpdateDialog(bean: AppVersionApi.Bean) {
        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
        builder.setLayout(R.layout.update_dialog)
        builder.setAnimStyle(AnimStyle.getDefaultStyle())
        builder.setOnClickListener(R.id.tv_update_update, object : BaseDialog.OnClickListener<View> {
            override fun onClick(dialog: BaseDialog?, view: View) {
                dialog?.dismiss()
                // The file name is the app name plus the version with its dots removed. For
                // example, newVersionNum "2.1.0" gives a name ending in "210.apk", so each version
                // maps to one fixed file in Downloads.
                val apkName = builder.getString(R.string.app_name) + bean.newVersionNum.replace("\\.".toRegex(), "") + ".apk"
                val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val filePath = File(downloadPath, apkName)
                // An existing file is installed only if its length is at least appSize. A shorter,
                // partial file falls through to a fresh download under the same name.
                if (filePath.exists() && bean.appSize <= filePath.length()) {
                    installApk(filePath)
                } else {
                    // The download runs in the background, so nothing is installed here.
                    ApkDownloader(this@AboutActivity).download(bean.updateUrl, apkName)
                    toast("已启动后台下载")
                }
            }
        })
        builder.setOnClickListener(R.id.tv_update_close, object : BaseDialog.OnClickListener<View> {
            override fun onClick(dialog: BaseDialog?, view: View) {
                dialog?.dismiss()
            }
        })
        builder.show()
    }

}
