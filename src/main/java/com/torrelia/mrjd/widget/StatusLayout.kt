package com.torrelia.mrjd.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RawRes
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * Frame that can cover its content with a status view (loading animation, or an icon with a
 * hint, e.g. for empty or error states). A click on the status view calls the retry listener.
 *
 * The status view is built in code the first time it is needed and added on top of the other
 * children.
 */
class StatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var statusView: LinearLayout? = null
    private var imageView: LottieAnimationView? = null
    private var hintView: TextView? = null
    private var retryListener: OnRetryListener? = null

    /** Shows the status view over the content. */
    fun show() {
        val view = ensureStatusView()
        if (view.visibility != VISIBLE) {
            view.visibility = VISIBLE
        }
        view.bringToFront()
    }

    /** Hides the status view, showing the content again. */
    fun hide() {
        val view = statusView ?: return
        imageView?.cancelAnimation()
        view.visibility = GONE
    }

    /** Whether the status view is showing. */
    fun isShow(): Boolean = statusView?.visibility == VISIBLE

    /** Plays the Lottie raw resource [id] in a loop. */
    fun setAnimResource(@RawRes id: Int) {
        ensureStatusView()
        val image = imageView ?: return
        image.visibility = VISIBLE
        image.setAnimation(id)
        image.repeatCount = LottieDrawable.INFINITE
        image.playAnimation()
    }

    /** Shows a still [drawable] instead of the animation; null hides the image. */
    fun setIcon(drawable: Drawable?) {
        ensureStatusView()
        val image = imageView ?: return
        image.cancelAnimation()
        image.setImageDrawable(drawable)
        image.visibility = if (drawable == null) GONE else VISIBLE
    }

    /** Sets the hint under the image; empty or null hides it. */
    fun setHint(text: CharSequence?) {
        ensureStatusView()
        val hint = hintView ?: return
        hint.text = text
        hint.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }

    /** Sets the listener called when the status view is clicked; null for none. */
    fun setOnRetryListener(listener: OnRetryListener?) {
        retryListener = listener
    }

    private fun ensureStatusView(): LinearLayout {
        statusView?.let { return it }
        val density = resources.displayMetrics.density
        val image = LottieAnimationView(context)
        val hint = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(HINT_COLOR)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, HINT_TEXT_SIZE_SP)
        }
        val view = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            visibility = GONE
            isClickable = true
            setOnClickListener { retryListener?.onRetry(this@StatusLayout) }
            addView(
                image,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            addView(
                hint,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = (HINT_MARGIN_DP * density).toInt() }
            )
        }
        addView(
            view,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        statusView = view
        imageView = image
        hintView = hint
        return view
    }

    /** Called when the user taps the status view, e.g. to load again after an error. */
    interface OnRetryListener {
        fun onRetry(layout: StatusLayout)
    }

    private companion object {
        const val HINT_COLOR = 0xFFA4A4A4.toInt()
        const val HINT_TEXT_SIZE_SP = 14f
        const val HINT_MARGIN_DP = 20f
    }
}
