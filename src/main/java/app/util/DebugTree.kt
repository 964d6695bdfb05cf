/*
 * Tags every Timber log line with the calling file name and line number in parentheses, cutting
 * the tag to 23 characters on Android versions below O.
 */
package app.util

import android.os.Build
import timber.log.Timber

class DebugTree : Timber.DebugTree() {
    override fun createStackElementTag(element: StackTraceElement): String {
        val tag = "(" + element.fileName + ":" + element.lineNumber + ")"

        // Tag length limit only applies below API 26.
        if (tag.length > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return tag.substring(0, MAX_TAG_LENGTH)
        }
        return tag
    }

    companion object {
        const val MAX_TAG_LENGTH = 23
    }
}
