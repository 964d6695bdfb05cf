/*
 * Shows the "mine" screen: a profile header (avatar, name, login prompt and a rotating notice
 * row), a list of eight menu entries and two agreement links. initView must run before initData,
 * because initData fills the adapter that initView creates, and then loads the user. The user is
 * loaded again whenever either of two event-bus keys is posted. getUser chooses between the
 * logged-in header and showLoggedOut based on the stored token and the request result. On success
 * it keeps the response in userInfo, which the two settings entry points serialize to JSON for
 * SettingActivity.
 */
package app.mine

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.callback.HttpCallback
import app.common.BaseFragment
import app.core.RecyclerItemClick
import app.gson.GsonHolder
import app.http.HttpClientHolder
import app.image.ImageLoader
import app.ui.adapter.MineControlDataAdapter
import app.ui.adapter.MineControlDataAdapter.MineControlItem
import app.util.LoginHelper
import app.util.UserStore
import com.bumptech.glide.load.MultiTransformation
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.HtmlApi
import com.torrelia.mrjd.http.api.info.UserInfoApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.ui.browser.BrowserActivity
import com.torrelia.mrjd.ui.home.me.view.ContactUsActivity
import com.torrelia.mrjd.ui.home.me.view.FeedBackActivity
import com.torrelia.mrjd.ui.home.me.view.MoreProductsActivity
import com.torrelia.mrjd.ui.home.me.view.SettingActivity
import com.torrelia.mrjd.ui.home.view.HomeActivity
import com.torrelia.mrjd.widget.LooperTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import okhttp3.Call

class MineFragment : BaseFragment<HomeActivity>(), RecyclerItemClick.OnItemClickListener {
    /**
     * Each view is looked up once, on its first access, and then cached by lazy, so the first read
     * must come after the fragment's layout is available.
     */
    private val refreshLayoutView: SmartRefreshLayout? by lazy {
        findViewById(R.id.sfl_me)
    }
    private val settingIconView: AppCompatImageView? by lazy {
        findViewById(R.id.iv_mine_setting)
    }
    private val avatarView: AppCompatImageView? by lazy {
        findViewById(R.id.iv_mine_avatar)
    }
    private val goLoginView: AppCompatTextView? by lazy {
        findViewById(R.id.tv_mine_go_login)
    }
    private val nameView: AppCompatTextView? by lazy {
        findViewById(R.id.tv_mine_name)
    }
    private val noticeLayout: LinearLayout? by lazy {
        findViewById(R.id.ll_mine_notice)
    }
    private val noticeView: LooperTextView? by lazy {
        findViewById(R.id.tv_mine_notice)
    }
    private val recyclerView: RecyclerView? by lazy {
        findViewById(R.id.rv_mine)
    }
    private val userAgreementView: AppCompatTextView? by lazy {
        findViewById(R.id.tv_mine_user_agreement)
    }
    private val privacyAgreementView: AppCompatTextView? by lazy {
        findViewById(R.id.tv_mine_privacy_agreement)
    }
    /**
     * Created in initView; generateMenuItems and onItemClick reach it with ?., so they do nothing
     * if it does not exist yet.
     */
    private var menuAdapter: MineControlDataAdapter? = null
    /**
     * Holds the last successful response. showLoggedOut does not clear it, so after a failed
     * reload it still holds the earlier user.
     */
    private var userInfo: UserInfoApi.Bean? = null

    companion object {
        /**
         * Posting any Int under ME_REFRESH makes this fragment reload the user. Under
         * ME_ITEM_CLICK it posts menu ids 1 or 3 for other observers.
         */
        const val ME_REFRESH = "meRefresh"
        const val ME_ITEM_CLICK = "meItemClick"

        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment
    }

    override fun initView() {
        // The !! requires an attached activity here. Registering this fragment as the listener
        // sends list taps to onItemClick.
        menuAdapter = MineControlDataAdapter(getAttachActivity()!!).apply {
            setOnItemClickListener(this@MineFragment)
        }
        recyclerView?.adapter = menuAdapter

        // These four views share onClick, which picks the action by view id.
        setOnClickListeners(goLoginView, settingIconView, userAgreementView, privacyAgreementView)
    }

    override fun initData() {
        // The menu is filled before the user request starts, so it shows regardless of login
        // state.
        generateMenuItems()
        getUser()

        getAttachActivity()?.let {
            // Both observers are bound to the activity's lifecycle and ignore the posted value;
            // any post under "loginRefresh" or ME_REFRESH just re-runs getUser.
            LiveEventBus.get<Int>("loginRefresh").observe(it, Observer<Int> {
                getUser()
            })
        }

        getAttachActivity()?.let {
            LiveEventBus.get<Int>(ME_REFRESH).observe(it, Observer<Int> {
                getUser()
            })
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            // The settings screen opens only when ensureLoggedIn returns true and a user response
            // has been kept; the user is passed as Gson JSON.
            R.id.iv_mine_setting -> {
                // 跳转到设置
                if (ensureLoggedIn(getAttachActivity()!!))
                    userInfo?.let {
                        SettingActivity.start(getAttachActivity()!!, GsonHolder.gson().toJson(it))
                    }
            }
            R.id.tv_mine_go_login -> {
                getAttachActivity()?.let {
                    LoginHelper.toLogin(it, true)
                }
            }
            R.id.tv_mine_user_agreement -> {
                BrowserActivity.start(getAttachActivity()!!, HtmlApi.HTML_USER)
            }
            R.id.tv_mine_privacy_agreement -> {
                BrowserActivity.start(getAttachActivity()!!, HtmlApi.HTML_PRIVACY)
            }
        }
    }

    private fun generateMenuItems() {
        // The ids 1 to 8 are what onItemClick switches on. List order only sets the display
        // position, so reordering entries keeps each entry's action.
        val items: MutableList<MineControlItem> = ArrayList()
        items.add(
            MineControlItem(
                1,
                "已购句库",
                R.drawable.me_sentence
            )
        )
         items.add(
            MineControlItem(
                2,
                "短句收藏",
                R.drawable.me_collection
            )
        )
         items.add(
            MineControlItem(
                3,
                "学习记录",
                R.drawable.me_study_record
            )
        )
         items.add(
            MineControlItem(
                4,
                "更多产品",
                R.drawable.me_more
            )
        )
         items.add(
            MineControlItem(
                5,
                "常见问题",
                R.drawable.me_faq
            )
        )
          items.add(
            MineControlItem(
                6,
                getString(R.string.feedback_title),
                R.drawable.me_feedback
            )
        )
          items.add(
            MineControlItem(
                7,
                getString(R.string.contact_as),
                R.drawable.me_contact_us
            )
        )
        items.add(
            MineControlItem(
                8,
                "应用设置",
                R.drawable.me_setting
            )
        )

        // The adapter receives the whole list at once, and onItemClick later reads entries back by
        // position.
        menuAdapter?.setData(items)
    }

    private fun getUser() {
        // A null or empty token shows the logged-out header without any network request.
        val token = UserStore.getString("userToken")
        if (token.isNullOrEmpty()) {
            showLoggedOut()
            return
        }
        HttpClientHolder.get(getAttachActivity())
            .api(UserInfoApi())
            .request(object : HttpCallback<HttpData<UserInfoApi.Bean>?>(this) {
                override fun onStart(call: Call?) {

                }

                override fun onSucceed(data: HttpData<UserInfoApi.Bean>?) {
                    // data?.data can be null. The stored userId is then null, the name becomes ""
                    // and the notice row is hidden.
                    userInfo = data?.data
                    UserStore.put("userId", userInfo?.id)
                    goLoginView?.setVisibility(View.INVISIBLE)
                    ImageLoader.with(getAttachActivity()!!)
                        .load(
                            if (TextUtils.isEmpty(userInfo?.headImg)) R.mipmap.app_logo else userInfo?.headImg
                        )
                        .transform(MultiTransformation(
                            CenterCrop(),
                            CircleCrop()
                        ))
                        .into(avatarView!!)
                    nameView?.text = userInfo?.nickname ?: ""
                    // Visible only for a non-null, non-empty titleList; for example, two titles
                    // give VISIBLE, while an empty list, a null list or a null userInfo give GONE.
                    noticeLayout!!.visibility = userInfo?.let {
                        if (it.titleList != null  && it.titleList!!.size > 0) View.VISIBLE
                        else View.GONE
                    } ?: View.GONE
                    // An empty title list skips setTitleList, so the looper keeps its previous
                    // titles while the row is hidden.
                    userInfo?.let {
                        if (it.titleList != null && it.titleList!!.size > 0) {
                            noticeView!!.setTitleList(it.titleList!!)
                        }
                    }
                }

                // Any failure shows the logged-out header even though a token is stored. The token
                // itself is left as it is.
                override fun onFail(e: java.lang.Exception?) {
                    showLoggedOut()
                }

                override fun onEnd(call: Call?) {
                }
            })
    }

    private fun showLoggedOut() {
        goLoginView?.visibility = View.VISIBLE
        nameView?.text = ""
        noticeLayout?.visibility = View.GONE
        // Uses the same centre-crop-then-circle transformation as the success path, so the
        // placeholder has the same shape as a real avatar.
        ImageLoader.with(getAttachActivity()!!)
            .load(R.mipmap.app_logo)
            .transform(MultiTransformation(
                CenterCrop(),
                CircleCrop()
            )).into(avatarView!!)
    }

    override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
        // Entries are fetched by adapter position, but the action below depends on the entry's id;
        // a position with no entry is ignored.
        val item: MineControlItem? = menuAdapter?.getItem(position)
        if (item == null) {
            return
        }

        // Items 1 and 3 pass their own id through ME_ITEM_CLICK, but only after ensureLoggedIn
        // succeeds.
        when (item.id) {
            1 -> {
                if (ensureLoggedIn(getAttachActivity()!!)) {
                    LiveEventBus.get<Int>(ME_ITEM_CLICK).post(1)
                }
            }
            2 -> {
                ensureLoggedIn(getAttachActivity()!!)
            }
            3 -> {
                if (ensureLoggedIn(getAttachActivity()!!)) {
                    LiveEventBus.get<Int>(ME_ITEM_CLICK).post(3)
                }
            }
            // Entries 4 to 7 open their screens without calling ensureLoggedIn.
            4 -> {
                openActivity(MoreProductsActivity::class.java)
            }
            5 -> {
                BrowserActivity.start(getAttachActivity()!!, HtmlApi.HTML_FAQ)
            }
            6 -> {
                openActivity(FeedBackActivity::class.java)
            }
            7 -> {
                openActivity(ContactUsActivity::class.java)
            }
            // Same behaviour as the settings icon in onClick: it needs both a successful
            // ensureLoggedIn and a kept userInfo.
            8 -> {
                if (ensureLoggedIn(getAttachActivity()!!))
                    userInfo?.let {
                        SettingActivity.start(getAttachActivity()!!, GsonHolder.gson().toJson(it))
                    }
            }
        }
    }
}
