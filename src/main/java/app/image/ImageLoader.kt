/*
 * Gives Glide's request manager for a context; Glide ties those requests to that context.
 */
package app.image

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** Image loading through Glide. */
object ImageLoader {
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)
}
