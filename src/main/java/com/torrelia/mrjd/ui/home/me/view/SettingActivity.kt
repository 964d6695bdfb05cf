/*
 * Settings screen that receives the user's data as a JSON string in the "mineData" extra. It
 * passes that string on to profile editing, or parses it to open account deletion with its page
 * content. Other rows open the about page, privacy and user agreements in the browser, or log out.
 * The screen closes itself whenever a "meRefresh" event is posted.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.HtmlApi
import com.torrelia.mrjd.http.api.info.UserInfoApi
import com.torrelia.mrjd.http.api.login.LogoutApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.browser.BrowserActivity
import base.BaseActivity
import app.http.HttpClientHolder
import app.callback.HttpCallback
import app.gson.GsonHolder
import app.util.UserStore
import app.util.LoginHelper

/**
 *  设置
 *
 */
class SettingActivity : BaseActivity() {

    companion object Launcher{
        /**
         * Callers must pass the serialized user data here, because two rows read it back under the
         * "mineData" key.
         */
        fun start(context: Context,data:String) {
            val intent = Intent(context, SettingActivity::class.java)
            intent.putExtra("mineData", data)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int =R.layout.setting_activity


    override fun initView() {
        setOnClickListener(R.id.sb_setting_account,R.id.sb_setting_account_write_off,R.id.sb_setting_exit,R.id.sb_setting_about,
            R.id.sb_setting_agreement,R.id.sb_setting_user_agreement)
    }

    override fun initData() {
        // The observer is tied to this activity's lifecycle, and any posted value closes the
        // screen.
        LiveEventBus.get<Int>("meRefresh").observe(this) {
            finish()
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.sb_setting_account ->
                getStringValue("mineData")?.let { ModifyInfoActivity.start(this, it) }
            R.id.sb_setting_account_write_off -> {
                // If the extra is missing, or parses to null, tapping this row does nothing.
                getStringValue("mineData")?.let {
                    val bean = GsonHolder.gson().fromJson(it, UserInfoApi.Bean::class.java)
                    if (bean != null)
                        LogOffActivity.start(this, bean.logoffHtml)
                }
            }
            R.id.sb_setting_about -> startActivity(AboutActivity::class.java)
            R.id.sb_setting_exit -> logout()
            R.id.sb_setting_agreement -> BrowserActivity.start(this, HtmlApi.HTML_PRIVACY)
            R.id.sb_setting_user_agreement -> BrowserActivity.start(this, HtmlApi.HTML_USER)
        }
    }

    /**
     * Everything happens only after the server confirms logout. The stored token is removed first,
     * then "loginRefresh" is posted, the login screen is opened and this screen finishes.
     */
    fun logout(){
        HttpClientHolder.post(this).api(LogoutApi())
            .request(object : HttpCallback<HttpData<Void>>(this) {
                override fun onSucceed(data: HttpData<Void>?) {
                    UserStore.remove("userToken")
                    LiveEventBus.get<Int>("loginRefresh").post(0)
                    LoginHelper.toLogin(this@SettingActivity,true)
                    finish()
                }
            })
    }
}
