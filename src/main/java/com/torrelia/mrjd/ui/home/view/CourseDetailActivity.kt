/*
 * Shows a course's detail page and drives its single buy-or-study button. initData starts the
 * detail request, and its success callback fills the header, the price block and the embedded web
 * page. That callback also stores courseId, purchased and aiClassUrl, which payCourse reads when
 * the button is tapped. An unpurchased course goes through an order request and, on small screens,
 * a WeChat payment request, while a purchased one opens the class URL. A "paySuccess" event
 * carrying 1 closes the screen.
 */
package com.torrelia.mrjd.ui.home.view

import android.graphics.Color
import android.graphics.Paint
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.course.CourseDetailApi
import com.torrelia.mrjd.http.api.course.PayCourseApi
import com.torrelia.mrjd.http.model.HttpData
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import app.http.HttpClientHolder
import social.LoginManager
import social.LoginPlatform
import app.callback.HttpCallback
import base.BaseActivity
import app.util.UserStore
import app.image.ImageLoader

class CourseDetailActivity : BaseActivity() {
    // common
    private var courseId: String? = null
    /**
     * Each view field is looked up lazily on first access, so none may be read before the content
     * view is set, and each is null if its id is absent from the layout.
     */
    private val curriImage: ImageView? by lazy { findViewById(R.id.ima_curri) }
    private val priceText: TextView? by lazy { findViewById<TextView>(R.id.tx_price) }
    private val beforePriceText: TextView? by lazy { findViewById<TextView>(R.id.tx_before_price) }
    private val bookNameText: TextView? by lazy { findViewById<TextView>(R.id.tx_bookname) }
    private val zpContentText: TextView? by lazy { findViewById<TextView>(R.id.tx_zp_content) }
    private val bzContentText: TextView? by lazy { findViewById<TextView>(R.id.tx_bz_content) }
    private val contentLayout: LinearLayout? by lazy { findViewById(R.id.lin_content) }
    private val remarkLayout: RelativeLayout? by lazy { findViewById(R.id.rl_currbuy_remark) }
    private val webView: WebView? by lazy { findViewById(R.id.web) }
    private val buyButton: Button? by lazy { findViewById(R.id.btn_buy) }

    // collapsingToolbarLayout
    private val collapsingLayout: CollapsingToolbarLayout? by lazy { findViewById(R.id.collapsing_layout) }
    private val beforePriceLayout: LinearLayout? by lazy { findViewById(R.id.lin_before_price) }
    private val toolbar: Toolbar? by lazy { findViewById(R.id.toolBar) }
    private val totalPeopleText: TextView? by lazy { findViewById(R.id.tx_totalpeople) }
    private val coursePriceText: TextView? by lazy { findViewById(R.id.tv_course_price) }
    private val courseTitleText: TextView? by lazy { findViewById<TextView>(R.id.tv_course_title) }
    /**
     * Holds the last loaded buyStatus; until the detail response arrives it is false, so an early
     * tap takes the payment branch.
     */
    private var purchased = false
    private var aiClassUrl: String? = null
    override fun getLayoutId(): Int {
        return R.layout.course_detail_activity
    }

    override fun initView() {
        // Alpha 00 makes the expanded title invisible, so the title shows only once the toolbar
        // collapses.
        collapsingLayout?.setExpandedTitleColor(Color.parseColor("#00FFFFFF"))

        collapsingLayout?.setCollapsedTitleTextColor(Color.parseColor("#333333"))

        // toolbar
        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        toolbar?.setNavigationOnClickListener { onBackPressed() }

        // Routes buyButton taps to onClick below.
        setOnClickListener(buyButton)

        // webView
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.setSupportZoom(true)
        webView?.settings?.setBuiltInZoomControls(true)
        webView?.settings?.useWideViewPort = true
        webView?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView?.settings?.loadWithOverviewMode = true
    }

    override fun initData() {
        loadCourseDetail()

        // The observer is bound to this activity's lifecycle; only the value 1 closes the screen,
        // and null or any other number is ignored.
        LiveEventBus.get<Int>("paySuccess").observe(this) { result: Int? ->
            if (result != null) {
                if (1 == result) {
                    finish()
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_buy -> {
                // The large-screen result becomes setIsIpad(1 or 0) and also decides whether
                // WeChat payment is launched.
                payCourse(isLargeScreen(this))
            }

            else -> {}
        }
    }

    // 立即购买
    private fun payCourse(isPad: Boolean) {
        val curriCourseId: String? = courseId
        if (purchased) {
            val classUrl: String? = aiClassUrl
            // aiClassUrl is also set only by the detail load, so a tap before it arrives does
            // nothing here.
            if (classUrl != null) {
                AiClassActivity.start(this, classUrl)
            }
        } else {
            // Order request for curriCourseId, which is still null if the detail load has not
            // finished.
            HttpClientHolder.post(this).api(
                PayCourseApi().setIsIpad(if (isPad) 1 else 0)
                    .setCourseId(curriCourseId)).request(object :
                HttpCallback<HttpData<PayCourseApi.Bean>>(this) {
                override fun onSucceed(data: HttpData<PayCourseApi.Bean>?) {
                    // Only the small-screen path acts on the order result; on a large screen a
                    // successful response changes nothing here.
                    if (!isPad) {
                        // Checked before the response data is read, so a device without WeChat
                        // shows a toast and sends nothing.
                        if (!LoginManager.isInstalled(context, LoginPlatform.WECHAT)) {
                            toast(R.string.wechat_is_not_installed)
                            return
                        }
                        data?.let {
                            it.data.let {
                                if (it != null) {
                                    val api: IWXAPI =
                                        WXAPIFactory.createWXAPI(
                                            this@CourseDetailActivity,
                                            "YOUR_WECHAT_APP_ID",
                                            false
                                        )
                                    api.registerApp("YOUR_WECHAT_APP_ID")
                                    // prepay_id and nonce_str from the order response are handed
                                    // to createPayRequest, and the result is expected back through
                                    // the paySuccess event observed in initData.
                                    api.sendReq(createPayRequest(it.prepay_id, it.nonce_str))
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    // 课程详情
    private fun loadCourseDetail() {
        // The success callback is the only place that sets courseId, purchased and aiClassUrl; a
        // failed or empty response leaves all three unset.
        HttpClientHolder.get(this).api(CourseDetailApi()).request(object :
            HttpCallback<HttpData<CourseDetailApi.Bean>>(this) {
            override fun onSucceed(data: HttpData<CourseDetailApi.Bean>?) {
                data?.let {
                    it.data.let {
                        if (it != null) {
                            // The numeric id becomes a string, for example 42 becomes "42", which
                            // payCourse passes to setCourseId.
                            courseId = it.id.toString()
                            purchased = it.buyStatus
                            // The button label follows buyStatus, matching the branch payCourse
                            // will take.
                            buyButton?.text = if (it.buyStatus) "立即学习" else "立即购买"
                            webView!!.loadUrl(it.h5Url)
                            priceText?.text = it.price.toString()
                            coursePriceText?.text = it.price.toString()

                            bookNameText?.text = it.title
                            courseTitleText?.text = it.title
                            totalPeopleText?.text = "${it.buyCount}人已购买"
                            collapsingLayout?.title = it.title
                            // The class URL appends the device ANDROID_ID as UUID, the stored
                            // "userToken", and fixed source and appType values, each inserted
                            // as-is.
                            aiClassUrl =
                                "${it.courseUrl}?UUID=${Settings.System.getString(application.contentResolver, Settings.Secure.ANDROID_ID)}&token=${
                                    UserStore.getString(
                                        "userToken"
                                    )
                                }&source=android&appType=3"
                            ImageLoader.with(context).load(it.topCourseImg).into(curriImage!!)
                            // The struck-through original price shows only when it is set and
                            // higher than the price: originalPrice 0, or 99 against a price of
                            // 129, hides the block, while 199 against 99 shows "￥199".
                            if (it.originalPrice == 0 || it.originalPrice <= it.price) {
                                beforePriceText?.visibility = View.GONE
                                contentLayout?.visibility = View.GONE
                                beforePriceLayout?.visibility = View.GONE
                            } else {
                                beforePriceText?.visibility = View.VISIBLE
                                // contentLayout is made visible here, but the gift check below can
                                // hide it again.
                                contentLayout?.visibility = View.VISIBLE
                                beforePriceLayout?.visibility = View.VISIBLE

                                beforePriceText?.text = "￥" + it.originalPrice
                                // Assigning flags replaces all of the paint's existing flags with
                                // strike-through alone.
                                beforePriceText?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                                bzContentText?.text = it.remarks
                                if (TextUtils.isEmpty(it.gift)) {
                                    contentLayout?.visibility = View.GONE
                                } else {
                                    zpContentText?.text = it.gift
                                    contentLayout?.visibility = View.VISIBLE
                                }

                                // remarkLayout is toggled only in this branch, so when the
                                // original-price block is hidden it keeps whatever visibility the
                                // layout gave it.
                                if (TextUtils.isEmpty(it.remarks)) {
                                    remarkLayout?.visibility = View.GONE
                                } else {
                                    remarkLayout?.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        })
    }
}
