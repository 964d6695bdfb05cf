/*
 * A Glide transformation that centre-crops the image to the target size, then paints the crop into
 * a new ARGB_8888 bitmap. The painting fills a rounded-rectangle path with a bitmap shader, so
 * pixels outside the chosen rounded corners stay transparent. radii turns the four corner flags
 * into per-corner radii. cornerBits packs the same flags into a number that, together with radius,
 * feeds the disk cache key, equals and hashCode, so each corner combination is cached apart.
 * Calling setCorners after handing the transform to Glide changes its key and its equality.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation that centre-crops the image to the target size, then rounds the corners
 * chosen with [setCorners] (all four by default) with [radius] pixels.
 */
class CornerTransform(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val radius: Int
) : BitmapTransformation() {

    /**
     * All four corners start rounded until setCorners changes them.
     */
    private var leftTop = true
    private var rightTop = true
    private var leftBottom = true
    private var rightBottom = true

    /** Chooses which corners are rounded. */
    fun setCorners(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        this.leftTop = leftTop
        this.rightTop = rightTop
        this.leftBottom = leftBottom
        this.rightBottom = rightBottom
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Glide's centerCrop may return toTransform itself when it already has the target size,
        // which is why the check further down compares identities.
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val width = cropped.width
        val height = cropped.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // Marks the output as having transparency, so the uncovered corner areas are kept
        // transparent.
        result.setHasAlpha(true)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // The path bounds equal the crop's size, so the shader maps the crop pixel for pixel;
        // CLAMP only affects edge sampling.
        paint.shader = BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val path = Path()
        val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(bounds, radii(), Path.Direction.CW)
        val canvas = Canvas(result)
        canvas.drawPath(path, paint)
        // Detaches the canvas from result before the bitmap is returned.
        canvas.setBitmap(null)

        // Only the separate crop bitmap goes back to the pool; when the crop is toTransform
        // itself, the input is not pooled here.
        if (cropped !== toTransform) {
            pool.put(cropped)
        }
        return result
    }

    /** Corner radii in the order [Path.addRoundRect] takes them: x and y of TL, TR, BR, BL. */
    private fun radii(): FloatArray {
        // Example: radius 20 with only leftTop and rightTop set gives [20, 20, 20, 20, 0, 0, 0,
        // 0]. Note that the array order is TL, TR, BR, BL, unlike setCorners' order.
        val r = radius.toFloat()
        val tl = if (leftTop) r else 0f
        val tr = if (rightTop) r else 0f
        val br = if (rightBottom) r else 0f
        val bl = if (leftBottom) r else 0f
        return floatArrayOf(tl, tl, tr, tr, br, br, bl, bl)
    }

    /** The chosen corners as bits: left top, right top, left bottom, right bottom. */
    private fun cornerBits(): Int =
        (if (leftTop) 1 else 0) or
            (if (rightTop) 2 else 0) or
            (if (leftBottom) 4 else 0) or
            (if (rightBottom) 8 else 0)

    /**
     * Example: radius 16 with all corners set writes the ID bytes, then 8 big-endian bytes holding
     * the ints 16 and 15.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(cornerBits()).array())
    }

    /**
     * Compares the same fields the cache key uses, so equal transforms share cache entries.
     */
    override fun equals(other: Any?): Boolean =
        other is CornerTransform && other.radius == radius && other.cornerBits() == cornerBits()

    /**
     * Uses the same fields as equals, so equal transforms hash alike.
     */
    override fun hashCode(): Int = (ID.hashCode() * 31 + radius) * 31 + cornerBits()

    private companion object {
        const val ID = "app.util.CornerTransform"
        val ID_BYTES: ByteArray = ID.toByteArray(Key.CHARSET)
    }
}
