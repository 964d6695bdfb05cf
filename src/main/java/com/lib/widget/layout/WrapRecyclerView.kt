package com.lib.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that shows footer views after the items of its adapter.
 *
 * [setAdapter] wraps the given adapter; [getAdapter] returns that wrapper.
 */
class WrapRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    /** Footers in display order. */
    private val footerViews = mutableListOf<View>()

    /** View type of each footer; every footer gets its own, never reused. */
    private val footerTypes = HashMap<View, Int>()

    private var nextFooterType = FOOTER_TYPE_START

    private var wrapAdapter: WrapAdapter? = null

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        wrapAdapter = adapter?.let { WrapAdapter(it) }
        super.setAdapter(wrapAdapter)
    }

    /**
     * Inflates the layout [id] (with this view as parent, not attached), adds it as the last
     * footer and returns it.
     */
    fun addFooterView(@LayoutRes id: Int): View {
        val view = LayoutInflater.from(context).inflate(id, this, false)
        footerViews.add(view)
        footerTypes[view] = nextFooterType++
        wrapAdapter?.notifyDataSetChanged()
        return view
    }

    /** Removes a footer added by [addFooterView]. */
    fun removeFooterView(view: View) {
        if (footerViews.remove(view)) {
            footerTypes.remove(view)
            wrapAdapter?.notifyDataSetChanged()
        }
    }

    private class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** Shows the items of [inner] followed by the footers; any change of [inner] refreshes all. */
    private inner class WrapAdapter(adapter: RecyclerView.Adapter<*>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        @Suppress("UNCHECKED_CAST")
        private val inner = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

        private val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyDataSetChanged()

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyDataSetChanged()
        }

        override fun getItemCount(): Int = inner.itemCount + footerViews.size

        override fun getItemViewType(position: Int): Int {
            val innerCount = inner.itemCount
            return if (position < innerCount) {
                inner.getItemViewType(position)
            } else {
                footerTypes.getValue(footerViews[position - innerCount])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val footer = footerViews.firstOrNull { footerTypes[it] == viewType }
                ?: return inner.onCreateViewHolder(parent, viewType)
            (footer.parent as? ViewGroup)?.removeView(footer)
            return FooterViewHolder(footer)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (position < inner.itemCount) {
                inner.onBindViewHolder(holder, position)
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            inner.registerAdapterDataObserver(observer)
            inner.onAttachedToRecyclerView(recyclerView)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            inner.unregisterAdapterDataObserver(observer)
            inner.onDetachedFromRecyclerView(recyclerView)
        }
    }

    private companion object {
        /** Far below the view types adapters normally use. */
        const val FOOTER_TYPE_START = Int.MIN_VALUE
    }
}
