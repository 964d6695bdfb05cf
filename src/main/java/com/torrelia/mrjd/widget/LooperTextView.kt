package com.torrelia.mrjd.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that shows a list of titles in turn, a new one every 3 seconds, looping.
 */
class LooperTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var titles: List<String> = emptyList()
    private var index = 0

    private val looper = Runnable { showNext() }

    /** Shows [list] from its first title on; an empty list clears the text. */
    fun setTitleList(list: List<String>) {
        removeCallbacks(looper)
        titles = ArrayList(list)
        index = 0
        text = titles.firstOrNull()
        if (titles.size > 1) {
            postDelayed(looper, INTERVAL_MILLIS)
        }
    }

    private fun showNext() {
        if (titles.isEmpty()) return
        index = (index + 1) % titles.size
        text = titles[index]
        postDelayed(looper, INTERVAL_MILLIS)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes the loop stopped by onDetachedFromWindow.
        removeCallbacks(looper)
        if (titles.size > 1) {
            postDelayed(looper, INTERVAL_MILLIS)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(looper)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val INTERVAL_MILLIS = 3000L
    }
}
