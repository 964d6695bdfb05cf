/*
 * Keeps its own list of items, which setData replaces, addAll extends and removeItem shrinks, and
 * each change sends the matching RecyclerView notification. Subclasses build a BaseViewHolder for
 * each view type. Its constructor inflates the layout and wires the clicks, and onBindViewHolder
 * hands each position to that holder's bind. While attached, the adapter remembers the
 * RecyclerView so that click callbacks can pass it, and it gives the list a layout manager if the
 * list has none. Child click listeners only reach holders created after they are registered.
 */
package app.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.RecyclerItemClick

/**
 * List adapter over a list of T; each subclass's BaseViewHolder inflates its item layout and binds
 * one position. Item and child clicks go to the listeners set here.
 */
abstract class BaseListAdapter<T>(private val context: Context) :
    RecyclerView.Adapter<BaseListAdapter<T>.BaseViewHolder>() {

    /**
     * setData and addAll copy the given elements in, so later changes to the caller's list only
     * show when it is passed again.
     */
    private val data = ArrayList<T>()
    /**
     * Non-null only while attached, so a click that arrives after detaching reports a null
     * RecyclerView.
     */
    private var recyclerView: RecyclerView? = null
    private var itemClickListener: RecyclerItemClick.OnItemClickListener? = null
    /**
     * Keyed by view id, so registering a second listener for the same id replaces the first.
     */
    private val childClickListeners = HashMap<Int, RecyclerItemClick.OnChildClickListener>()

    val count: Int
        get() = data.size

    fun getContext(): Context = context

    fun getItem(position: Int): T = data[position]

    /**
     * A null list clears the items, and notifyDataSetChanged then rebinds every visible row.
     */
    fun setData(list: List<T>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun addAll(list: List<T>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * A position outside 0 until count throws, because ArrayList.removeAt throws.
     * notifyItemRemoved lets the list animate the removal and shift the later rows.
     */
    fun removeItem(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun setOnItemClickListener(listener: RecyclerItemClick.OnItemClickListener?) {
        itemClickListener = listener
    }

    /**
     * Holders wire child listeners in their init block, so holders that already exist keep the
     * listeners they had when they were created.
     */
    fun setOnItemChildClickListener(@IdRes id: Int, listener: RecyclerItemClick.OnChildClickListener) {
        childClickListeners[id] = listener
    }

    /** The layout manager set on a list that has none; null leaves it without. */
    open fun createLayoutManager(context: Context): RecyclerView.LayoutManager? = LinearLayoutManager(context)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(position)

    /**
     * A layout manager set earlier in XML or in code is kept; only a list with none gets
     * createLayoutManager's result.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        if (recyclerView.layoutManager == null) {
            createLayoutManager(context)?.let { recyclerView.layoutManager = it }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /**
     * Inflates with no parent, so the root view's layout_ attributes from XML are not turned into
     * layout params.
     */
    abstract inner class BaseViewHolder(@LayoutRes layoutId: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, null, false)) {

        /**
         * Both kinds of click read layoutPosition when the click happens, not the position last
         * bound, so the callbacks stay correct after items shift.
         */
        init {
            itemView.setOnClickListener {
                itemClickListener?.onItemClick(recyclerView, itemView, layoutPosition)
            }
            // An id that is missing from this layout is skipped through the safe call, so one id
            // map can serve several item layouts.
            for ((id, listener) in childClickListeners) {
                itemView.findViewById<View>(id)?.setOnClickListener { view ->
                    listener.onChildClick(recyclerView, view, layoutPosition)
                }
            }
        }


        /**
         * Returns null when no view in the item has the id.
         */
        fun <V : View> findViewById(@IdRes id: Int): V? = itemView.findViewById(id)

        abstract fun bind(position: Int)
    }
}
