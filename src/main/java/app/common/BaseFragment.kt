/*
 * Inflates the layout named by getLayoutId and then calls initView and initData from
 * onViewCreated, so both can already look up views. It also hands out the host activity cast to A,
 * routes clicks from the given views to its own onClick, and starts activities by class.
 */
package app.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.sdk.AppApi
import base.BaseActivity

/**
 * Base of the app's fragments: inflates getLayoutId(), then runs initView and initData once the
 * view exists.
 */
open class BaseFragment<A : BaseActivity> : Fragment(), AppApi, View.OnClickListener {

    open fun getLayoutId(): Int = 0

    open fun initView() {}

    open fun initData() {}

    /**
     * A layout id of 0 or less yields no view, so onViewCreated is not called and initView and
     * initData do not run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (getLayoutId() > 0) inflater.inflate(getLayoutId(), container, false) else null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    fun <V : View> findViewById(id: Int): V? = view?.findViewById(id)

    /**
     * Null while the fragment is not attached, because activity is then null.
     */
    @Suppress("UNCHECKED_CAST")
    fun getAttachActivity(): A? = activity as A?

    fun setOnClickListeners(vararg views: View?) {
        // Null views are skipped, so ids that were not found can be passed as they are.
        views.forEach { it?.setOnClickListener(this) }
    }

    override fun onClick(view: View) {}

    fun openActivity(clazz: Class<out Activity>) {
        // requireContext throws IllegalStateException if the fragment is not attached.
        startActivity(Intent(requireContext(), clazz))
    }
}
