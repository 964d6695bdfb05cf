/*
 * Checks whether the app holds all of a set of runtime permissions; an empty set counts as
 * granted, because all is true when there are no elements.
 */
package permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {

    /** True when every permission is granted. */
    @JvmStatic
    fun isGranted(context: Context, vararg permissions: String): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}
