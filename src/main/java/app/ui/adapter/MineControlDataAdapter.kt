/*
 * Shows a list of MineControlItem entries as rows built from the mine_control_data_item layout,
 * each with a title and an icon. BaseListAdapter asks onCreateViewHolder for one
 * MineControlViewHolder per row, and its bind reads the item at the given position and fills both
 * views.
 */
package app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.base.BaseListAdapter
import app.image.ImageLoader
import com.torrelia.mrjd.R

class MineControlDataAdapter(context: Context) : BaseListAdapter<MineControlDataAdapter.MineControlItem>(context) {

    class MineControlItem(val id: Int?, val title: String?, val icon: Int?)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = MineControlViewHolder()

    inner class MineControlViewHolder : BaseViewHolder(R.layout.mine_control_data_item) {

        /**
         * Looked up by id once, on first access, then cached for the life of this holder.
         */
        val iconView: AppCompatImageView? by lazy {
            findViewById<AppCompatImageView>(R.id.iv_mine_control_data_ic)
        }

        val titleView: AppCompatTextView? by lazy {
            findViewById<AppCompatTextView>(R.id.tv_mine_control_data_title)
        }

        override fun bind(position: Int) {
            val item = getItem(position)
            // A null title leaves the view blank.
            titleView?.setText(item.title ?: "")
            // The icon value goes to ImageLoader as is, possibly null, while !! throws if the
            // layout has no icon view.
            ImageLoader.with(getContext()).load(item.icon).into(iconView!!)
        }
    }
}
