package app.core

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Click listeners of list items and of views inside them.
 */
object RecyclerItemClick {

    interface OnItemClickListener {
        fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int)
    }

    interface OnChildClickListener {
        fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int)
    }
}
