package util

import android.app.Activity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

/**
 * Keeps a main view (usually a submit button) enabled only while every added text field is
 * non-empty.
 *
 * ```
 * InputTextManager.with(activity).addView(phoneInput).addView(codeInput).setMain(button).build()
 * ```
 */
class InputTextManager private constructor(
    private val mainView: View,
    private val fields: List<TextView>
) {

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            updateMain()
        }
    }

    private fun install() {
        for (field in fields) {
            field.addTextChangedListener(watcher)
        }
        updateMain()
    }

    private fun updateMain() {
        mainView.isEnabled = fields.none { TextUtils.isEmpty(it.text) }
    }

    /** Collects the fields and the main view; [build] starts watching. */
    class Builder internal constructor() {

        private val fields = mutableListOf<TextView>()
        private var mainView: View? = null

        /** Adds a text field to watch; null is ignored. */
        fun addView(view: TextView?): Builder {
            if (view != null) {
                fields.add(view)
            }
            return this
        }

        /** Sets the view to enable and disable. */
        fun setMain(view: View): Builder {
            mainView = view
            return this
        }

        /** Installs the watchers and sets the main view's initial state. */
        fun build(): InputTextManager {
            val main = checkNotNull(mainView) { "setMain must be called before build" }
            return InputTextManager(main, fields.toList()).also { it.install() }
        }
    }

    companion object {

        /** Starts a [Builder] for the fields of [activity]. */
        @JvmStatic
        fun with(@Suppress("UNUSED_PARAMETER") activity: Activity): Builder = Builder()
    }
}
