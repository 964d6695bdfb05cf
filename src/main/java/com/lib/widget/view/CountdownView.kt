package com.lib.widget.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text button for "send code" actions. [start] disables it and counts down 60 seconds in its
 * text ("60 s", "59 s", ...); at the end the original text comes back and the view is enabled.
 */
class CountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /** Text shown before the countdown; non-null only while counting. */
    private var originalText: CharSequence? = null

    /** Seconds still to show. */
    private var remaining = 0

    private val ticker = Runnable { tick() }

    /** Starts (or restarts) the 60-second countdown. */
    fun start() {
        removeCallbacks(ticker)
        if (originalText == null) {
            originalText = text
        }
        isEnabled = false
        remaining = TOTAL_SECONDS
        tick()
    }

    private fun tick() {
        if (remaining <= 0) {
            stop()
            return
        }
        text = "$remaining s"
        remaining--
        postDelayed(ticker, TICK_MILLIS)
    }

    /** Stops counting; if it was counting, restores the original text and enables the view. */
    private fun stop() {
        removeCallbacks(ticker)
        remaining = 0
        val original = originalText ?: return
        originalText = null
        text = original
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val TOTAL_SECONDS = 60
        const val TICK_MILLIS = 1000L
    }
}
