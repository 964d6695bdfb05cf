/*
 * Shows MoreProductsApi.Bean entries as product cards with a cover image, a title and an
 * introduction text. Each bind reads the bean at its position, sets both texts straight from its
 * fields, and loads its img into the cover through ImageLoader using Glide RequestOptions that
 * carry a white placeholder and a corner transform.
 */
package app.ui.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.base.BaseListAdapter
import app.image.ImageLoader
import app.sdk.AppApi
import app.util.CornerTransform
import com.bumptech.glide.request.RequestOptions
import com.torrelia.mrjd.R
import com.torrelia.mrjd.http.api.me.MoreProductsApi

class MoreProductsAdapter(context: Context) : BaseListAdapter<MoreProductsApi.Bean>(context), AppApi {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = ProductViewHolder()

    inner class ProductViewHolder : BaseViewHolder(R.layout.more_products_item) {

        val coverView: AppCompatImageView? by lazy {
            findViewById<AppCompatImageView>(R.id.iv_product_cover)
        }

        val titleView: AppCompatTextView? by lazy {
            findViewById<AppCompatTextView>(R.id.iv_product_title)
        }

        val introduceView: AppCompatTextView? by lazy {
            findViewById<AppCompatTextView>(R.id.iv_product_introduce)
        }

        override fun bind(position: Int) {
            val bean = getItem(position)
            titleView?.setText(bean.title)
            introduceView?.setText(bean.introduce)
            // A new CornerTransform is built on every bind, with a radius of 10 dp converted to
            // pixels by dpToPx for the current screen density.
            val transform = CornerTransform(getContext(), dpToPx(getContext(), 10f))
            // The four flags pick which corners get rounded; here the first two are on and the
            // last two off.
            transform.setCorners(true, true, false, false)
            // The white colour resource shows while the cover loads, and the corner transform is
            // applied to the loaded image.
            val options = RequestOptions()
                .placeholder(R.color.white)
                .transform(transform)
            ImageLoader.with(getContext())
                .load(bean.img)
                .apply(options)
                .into(coverView!!)
        }
    }
}
