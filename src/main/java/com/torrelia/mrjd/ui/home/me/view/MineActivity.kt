/*
 * Shows the signed-in user's profile and settings screen. On start it fetches user info through
 * UserInfoApi, keeps the returned bean in user, saves its id to UserStore and fills the avatar and
 * nickname views. A "meRefresh" event on LiveEventBus reruns the same fetch, so other screens can
 * request a reload. Clicks route to sub-screens, and profile editing only opens once a fetch has
 * succeeded. Logout posts LogoutApi and, on success, clears the stored token, posts "loginRefresh"
 * and closes the screen.
 */
package com.torrelia.mrjd.ui.home.me.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import aop.CheckNet
import aop.Log
import base.BaseActivity
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import app.callback.HttpCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.HtmlApi
import com.torrelia.mrjd.http.api.info.UserInfoApi
import com.torrelia.mrjd.http.api.login.LogoutApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.view.AiClassActivity
import app.http.HttpClientHolder
import app.image.ImageLoader
import app.gson.GsonHolder
import com.bumptech.glide.load.MultiTransformation
import okhttp3.Call
import app.util.UserStore

/**
 * des:我的界面
 */
class MineActivity : BaseActivity() {
    private val avatarView: ImageView? by lazy { findViewById<ImageView>(R.id.iv_mine_avatar) }
    private val nameView: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.tv_mine_name) }

    /**
     * Stays null until the first successful fetch, so the clicks that depend on it do nothing
     * before then.
     */
    var user: UserInfoApi.Bean? = null

    override fun getLayoutId(): Int {
        return R.layout.mine_activity
    }

    override fun initView() {
        setOnClickListener(
                R.id.rl_mine_info, R.id.sb_mine_course, R.id.sb_mine_feedback,
                R.id.sb_mine_account_write_off, R.id.sb_mine_exit, R.id.sb_setting_about,
                R.id.sb_setting_contact, R.id.sb_setting_agreement, R.id.sb_setting_report
        )
    }

    override fun initData() {
        loadUserInfo()
        // The observer is bound to this activity as lifecycle owner; the posted Int value is
        // ignored and only triggers a reload.
        LiveEventBus.get<Int>("meRefresh").observe(this, ::onMeRefresh)
    }

    private fun onMeRefresh(integer: Int) = loadUserInfo()

    override fun onClick(view: View) {
      when (view.id) {
          R.id.rl_mine_info -> {
              user?.apply {
                  // The whole bean is serialized to a JSON string with Gson and passed to the edit
                  // screen.
                  ModifyInfoActivity.start(this@MineActivity, GsonHolder.gson().toJson(this))
              }
          }
          // The key is the same "aiClassUrl" extra that start puts in the intent; when no value is
          // found, nothing opens.
          R.id.sb_mine_course -> getStringValue("aiClassUrl")?.let {
              AiClassActivity.start(this@MineActivity, it)
          }
          R.id.sb_mine_feedback -> startActivity(FeedBackActivity::class.java)
          // Needs a loaded user, because the log-off screen takes that user's logoffHtml.
          R.id.sb_mine_account_write_off -> user?.apply { LogOffActivity.start(this@MineActivity, logoffHtml) }
          R.id.sb_mine_exit -> logout()
          R.id.sb_setting_about -> startActivity(AboutActivity::class.java)
          R.id.sb_setting_contact -> startActivity(ContactUsActivity::class.java)
          R.id.sb_setting_agreement -> BrowserActivity.start(this@MineActivity, HtmlApi.HTML_PRIVACY)
          R.id.sb_setting_report -> startActivity(ReportActivity::class.java)
      }
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back to this screen after isLoggedIn() turns false closes it instead of showing
        // stale data.
        if (!isLoggedIn()) finish()
    }

    private fun logout() {
        HttpClientHolder.post(this)
                .api(LogoutApi())
                .request(object : HttpCallback<HttpData<Void>>(this) {
                    override fun onSucceed(data: HttpData<Void>?) {
                        // The token is removed before "loginRefresh" is posted, so any observer
                        // that reacts to the event reads a store without the token.
                        UserStore.remove("userToken")
                        LiveEventBus.get<Int>("loginRefresh").post(1)
                        finish()
                    }
                })
    }

    private fun loadUserInfo() {
        HttpClientHolder.get(this)
                .api(UserInfoApi())
                .request(object : HttpCallback<HttpData<UserInfoApi.Bean>>(this) {
                    override fun onEnd(call: Call?) {
                    }

                    override fun onStart(call: Call?) {}
                    override fun onSucceed(data: HttpData<UserInfoApi.Bean>?) {
                        user = data?.data
                        // If the response carries no data, user becomes null and a null id is
                        // stored.
                        UserStore.put("userId", user?.id)
                        // A null or empty headImg falls back to the app_logo mipmap. CenterCrop
                        // runs before CircleCrop, so the image fills the view and is then clipped
                        // to a circle.
                        ImageLoader.with(context).load(if (TextUtils.isEmpty(user?.headImg)) R.mipmap.app_logo else user?.headImg).transform(MultiTransformation(CenterCrop(), CircleCrop())).into(avatarView!!)
                        nameView?.text = user?.nickname
                    }
                })
    }

    companion object {
        /**
         * Opens this screen with the given AI class url; nothing happens when the url is empty.
         * The network check is done by [CheckNet].
         */
        @CheckNet
        @Log
        fun start(context: Context, url: String) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, MineActivity::class.java)
            intent.putExtra("aiClassUrl", url)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
            // because there is no current task to join.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
