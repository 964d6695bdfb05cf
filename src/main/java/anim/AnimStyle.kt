package anim

import androidx.annotation.StyleRes

/**
 * Window animation styles for dialogs.
 */
object AnimStyle {

    /** The platform's dialog animation. */
    @JvmStatic
    @StyleRes
    fun getDefaultStyle(): Int = android.R.style.Animation_Dialog
}
