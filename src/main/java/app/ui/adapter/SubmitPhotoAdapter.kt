/*
 * Shows submitted photos as a three-column grid of center-cropped, rounded thumbnails. Each
 * PhotoItem holds a URL and an isLocal flag, but bind reads only the URL and passes it to
 * ImageLoader. The grid layout manager comes from createLayoutManager, and each cell is a
 * PhotoViewHolder.
 */
package app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.image.ImageLoader
import com.bumptech.glide.load.MultiTransformation
import com.torrelia.mrjd.R
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

class SubmitPhotoAdapter(context: Context) : BaseListAdapter<SubmitPhotoAdapter.PhotoItem>(context) {

    class PhotoItem(val url: String?, val isLocal: Boolean?)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = PhotoViewHolder()

    // Three-column grid, built on the adapter's own context rather than the passed one
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager? = GridLayoutManager(getContext(), 3)

    inner class PhotoViewHolder : BaseViewHolder(R.layout.submit_work_photos_item) {

        /**
         * Looked up by id once, on first access, then cached for the life of this holder.
         */
        val photoView: AppCompatImageView? by lazy {
            findViewById<AppCompatImageView>(R.id.iv_photo_selectfileic)
        }

        override fun bind(position: Int) {
            val item = getItem(position)
            // MultiTransformation runs CenterCrop first and RoundedCorners second, so the rounding
            // is cut into the already-cropped image. The radius is the dp_10 dimension in pixels,
            // cut down to a whole number by toInt, so 27.5 px becomes 27.
            ImageLoader.with(getContext())
                .load(item.url)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(getContext().getResources().getDimension(R.dimen.dp_10).toInt())
                    )
                )
                .into(photoView!!)
        }
    }
}
