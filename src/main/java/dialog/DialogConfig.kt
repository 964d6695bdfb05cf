package dialog

import android.view.ViewGroup

/**
 * Preset window sizes for dialogs.
 */
enum class DialogConfig(private val layoutWidth: Int) {

    /** Wraps the dialog's content. */
    DEFAULT(ViewGroup.LayoutParams.WRAP_CONTENT);

    /** The window width: pixels or a [ViewGroup.LayoutParams] constant. */
    fun width(): Int = layoutWidth
}
