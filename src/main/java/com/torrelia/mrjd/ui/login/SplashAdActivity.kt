/*
 * Shows a splash ad picked at random from a JSON list saved in UserStore under "splashAdData",
 * then moves on to HomeActivity. initData picks the ad, loads its image and schedules an automatic
 * jump to home. The click handler lets the user leave early, either straight to home or to home
 * plus a browser on the ad's url. adBean is the state shared by these paths.
 */
package com.torrelia.mrjd.ui.login

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.gson.GsonHolder
import com.google.gson.reflect.TypeToken
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.login.SplashAdApi
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.view.HomeActivity
import base.BaseActivity
import app.image.ImageLoader
import app.util.UserStore
import kotlin.random.Random

/**
 * 启动广告页面
 */
class SplashAdActivity: BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SplashAdActivity::class.java))
        }
    }

    /** 广告图片 */
    private val splashImage: AppCompatImageView? by lazy { findViewById(R.id.iv_splash_ad) }
    /** 跳过按钮 */
    private val skipButton: AppCompatTextView? by lazy { findViewById(R.id.btn_splash_skip) }
    /** 查看详情按钮 */
    private val goButton: AppCompatTextView? by lazy { findViewById(R.id.btn_splash_go) }

    override fun getLayoutId(): Int {
        return R.layout.splash_ad_activity
    }

    private var adBean: SplashAdApi.Bean? = null

    override fun initData() {
        // The stored JSON is parsed as a list of SplashAdApi.Bean, and then an index is drawn
        // uniformly from ads.indices, so every entry has the same chance of being shown.
        val ads: ArrayList<SplashAdApi.Bean> = GsonHolder.gson().fromJson(
            UserStore.getString("splashAdData"),
            object : TypeToken<ArrayList<SplashAdApi.Bean>>() {}.type
        )
        // 随机选取一条广告
        adBean = ads[ads.indices.random(Random.Default)]

        ImageLoader.with(context).load(adBean?.img).into(splashImage!!)
        // The delay is adBean.time in seconds, falling back to 5: a time of 3 gives 3000 ms, and a
        // missing time gives 5000 ms. The jump only happens while getActivity() is non-null.
        postDelayed({
            // 跳转到主页
            if (getActivity() != null) {
                HomeActivity.start(this)
                finish()
            }
        },1000L * (adBean?.time ?: 5))
    }


    override fun initView() {
        setOnClickListener(skipButton, goButton)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_splash_go -> {
                // Without a chosen ad there is no url to open, so the click does nothing.
                val bean = adBean ?: return
                // Home is started before the browser, so the browser sits on top and going back
                // from it lands on home.
                HomeActivity.start(this)
                BrowserActivity.start(this, bean.url)
                finish()
            }
            R.id.btn_splash_skip -> {
                // 跳转到主页
                HomeActivity.start(this)
                finish()
            }
            else -> {}
        }

    }
}
