package com.torrelia.mrjd.ui.home.me.view

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.callback.HttpCallback
import app.core.RecyclerItemClick
import app.http.HttpClientHolder
import app.sdk.StatusView
import base.BaseActivity
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.me.MoreProductsApi
import com.torrelia.mrjd.http.model.HttpData
import com.torrelia.mrjd.widget.StatusLayout
import okhttp3.Call
import app.ui.adapter.MoreProductsAdapter

class MoreProductsActivity : BaseActivity(), StatusView {
    private val recyclerView: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.rv_products) }
    private val hintLayout: StatusLayout? by lazy { findViewById<StatusLayout>(R.id.hl_products_hint) }
    /**
     * Created in initView; the success callback dereferences it with !!.
     */
    private var adapter: MoreProductsAdapter? = null

    override fun getLayoutId(): Int = R.layout.more_products_activity
    override fun initView() {
        adapter = MoreProductsAdapter(context).apply {
            setOnItemClickListener(object : RecyclerItemClick.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
                    val appData = this@apply.getItem(position).appData
                    // startActivity throws when no activity matches the component, for example
                    // when the package is not installed, and the catch then falls back to the
                    // store page.
                    try {
                        Intent(Intent.ACTION_MAIN).apply {
                            component = ComponentName(appData.packageName, appData.className)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            putExtra("", "")
                            startActivity(this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An empty market package leaves the store unspecified, so the system
                        // chooses among installed market apps.
                        openMarket(appData.packageName, "")
                    }
                }
            })
        }
        recyclerView?.adapter = adapter
    }

    override fun initData() {
        loadProducts()
    }

    fun openMarket(appPkg: String, marketPkg: String?) {
        try {
            // With an empty package, the method returns before building any intent.
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) { //如果指定了应用市场
                // Restricts the view intent to the named store app.
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (anfe: Exception) {
            anfe.printStackTrace()
        }
    }

    /**
     * Supplies the layout that showLoading, showError, showEmpty and hideStatus act on.
     */
    override fun getStatusLayout(): StatusLayout? = hintLayout

    fun loadProducts() {
        showLoading()
        HttpClientHolder.get(this)
                .api(MoreProductsApi())
                .request(object : HttpCallback<HttpData<MutableList<MoreProductsApi.Bean>>>(this) {
                    override fun onFail(e: Exception?) {
                        super.onFail(e)
                        // Retry reruns the whole request from the start.
                        showError(object : StatusLayout.OnRetryListener {
                            override fun onRetry(layout: StatusLayout) {
                                showLoading()
                                loadProducts()
                            }
                        })
                    }
                    override fun onEnd(call: Call?) {}
                    override fun onStart(call: Call?) {}
                    override fun onSucceed(data: HttpData<MutableList<MoreProductsApi.Bean>>?) {
                        // With 3 products the status is hidden and the list shown. With 0 the
                        // empty state shows. A null body or null list only hides the status and
                        // leaves the adapter's current items unchanged.
                        data?.data?.let { products ->
                            if (products.size > 0) {
                                hideStatus()
                                adapter!!.setData(products)
                            } else {
                                showEmpty()
                            }
                        } ?: hideStatus()
                    }
                })
    }
}
