/*
 * Fetches the contact details from ContactUsApi and shows or hides the phone and QR-code sections
 * depending on which values came back. Once data arrives, the scan button gets a listener. That
 * listener asks for storage permissions with a rationale, then saves the QR image. After a
 * successful save it opens the WeChat app, so the user can scan the saved code from there.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.ImageSaver
import core.ShareListener
import com.torrelia.mrjd.R
import permission.Permission
import com.torrelia.mrjd.http.api.me.ContactUsApi
import com.torrelia.mrjd.http.model.HttpData
import app.http.HttpClientHolder
import app.callback.HttpCallback
import base.BaseActivity
import app.image.ImageLoader

/**
 *   contact us
 */
class ContactUsActivity : BaseActivity() {

    private val scanLayout: LinearLayout? by lazy { findViewById(R.id.ll_contactus_scan) }
    private val qrCodeImage: ImageView? by lazy { findViewById(R.id.iv_contactus_rqcode) }
    private val phoneTitleView: TextView? by lazy { findViewById(R.id.tv_contactus_phone_title) }
    private val goScanView: TextView? by lazy { findViewById(R.id.tv_contactus_goscan) }
    private val phoneView: TextView? by lazy { findViewById(R.id.tv_contactus_phone) }
    private val addLayout: LinearLayout? by lazy { findViewById(R.id.ll_contactus_add) }

    override fun getLayoutId(): Int {
        return R.layout.contact_us_activity
    }

    override fun initView() {


    }

    override fun initData() {
        loadContactInfo()
    }

    private fun loadContactInfo() {
        HttpClientHolder.get(this).api(ContactUsApi())
            .request(object : HttpCallback<HttpData<ContactUsApi.Bean>>(this@ContactUsActivity) {

                override fun onSucceed(result: HttpData<ContactUsApi.Bean>?) {
                    val bean = result?.data
                    if (bean == null) {
                        return
                    }
                    // Each section is toggled on its own. An empty phone hides the add layout, and
                    // an empty image URL hides the scan layout. Both can be hidden at once.
                    if (TextUtils.isEmpty(bean.contactUsPhone)) {
                        addLayout!!.visibility = View.GONE
                    } else {
                        addLayout!!.visibility = View.VISIBLE
                        phoneView!!.text = "拨打客服电话：${bean.contactUsPhone}"
                    }
                    if (TextUtils.isEmpty(bean.contactUsImageUrl)) {
                        scanLayout!!.visibility = View.GONE
                        // With no QR code, the phone section becomes the only contact option, so
                        // its title is reset to "方式一".
                        phoneTitleView!!.text = "方式一"
                    } else {
                        scanLayout!!.visibility = View.VISIBLE
                        ImageLoader
                            .with(getContext())
                            .load(bean.contactUsImageUrl)
                            .into(qrCodeImage!!)
                    }
                    // The listener is attached only after a non-null response, so the scan button
                    // does nothing before then or if the request fails. It captures this bean,
                    // even when contactUsImageUrl is empty.
                    goScanView!!.setOnClickListener {
                        // The rationale text and both storage permissions are passed together;
                        // onConfirm is the only path that reaches openWXQRCode.
                        requestPermissions(this@ContactUsActivity,"保存图片并打开微信扫码需要存储权限",
                            object :ShareListener{
                                override fun onConfirm() {
                                    openWXQRCode(
                                        this@ContactUsActivity,
                                        bean.contactUsImageUrl
                                    )
                                }

                            },Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)

                    }

                }
            })
    }

    @Permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun openWXQRCode(context: Context, contactRqCode: String) {
        // WeChat is launched only from onSuccess, so it is never opened if the image cannot be
        // saved. The saved path passed in s is not used.
        ImageSaver.downloadImage(context, contactRqCode,
            object : ImageSaver.DownloadListener {
                override fun onSuccess(s: String?) {
                    try {
                        // 打开微信扫描二维码页面
                        val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")!!
                        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true)
                        intent.action = Intent.ACTION_VIEW
                        // The flags are assigned, not added, so this replaces any flags on the
                        // launch intent. The new-task flag lets a non-Activity context start it.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // A failed save only shows the save-failure toast.
                override fun onFailure() {
                  toast(R.string.bga_pp_save_img_failure)
                }
            })
    }
}
