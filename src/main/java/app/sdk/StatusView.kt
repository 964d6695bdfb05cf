/*
 * Gives screens loading, empty, error and custom states drawn on the StatusLayout that the
 * implementer returns from getStatusLayout. Each interface default forwards to StatusViewDefaults
 * with itself, and the defaults call back through the interface. As a result, showEmpty and
 * showError go through showStatus, which resolves resources and calls showCustomStatus, which
 * finally shows the layout. Every path returns without effect when getStatusLayout gives null.
 */
package app.sdk

import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.torrelia.mrjd.R
import com.torrelia.mrjd.widget.StatusLayout

interface StatusView {
    fun getStatusLayout(): StatusLayout?
    fun showLoading(@RawRes loadingRes: Int = R.raw.loading) = StatusViewDefaults.showStatusResource(this, loadingRes)
    fun showStatus(@DrawableRes iconRes: Int, @StringRes textRes: Int, listener: StatusLayout.OnRetryListener?) =
        StatusViewDefaults.showIconAndText(this, iconRes, textRes, listener)
    fun showCustomStatus(icon: Drawable?, text: CharSequence?,listener: StatusLayout.OnRetryListener?) =
        StatusViewDefaults.showCustom(this, icon, text, listener)
    fun hideStatus() = StatusViewDefaults.hideStatusLayout(this)
    fun showError(listener: StatusLayout.OnRetryListener?) = StatusViewDefaults.showError(this, listener)
    fun showEmpty() = StatusViewDefaults.showEmpty(this)
}

object StatusViewDefaults{
    fun showEmpty(statusView: StatusView) = statusView.showStatus(R.drawable.status_empty_ic, R.string.status_layout_no_data, null)

    fun hideStatusLayout(statusView: StatusView) {
        val statusLayout = statusView.getStatusLayout() ?: return
        // Returns early when the layout is already hidden, so hide is only called on a visible
        // layout.
        if (!statusLayout.isShow()) return
        statusLayout.hide()
    }


    /**
     * Shows the animation resource and clears the hint and retry listener, so no text or retry
     * action from an earlier error state remains during loading.
     */
    fun showStatusResource(statusView:StatusView,@RawRes statusRes: Int) {
        val statusLayout = statusView.getStatusLayout()?:return
        statusLayout.show()
        statusLayout.setAnimResource(statusRes)
        statusLayout.setHint("")
        statusLayout.setOnRetryListener(null)
    }

    /**
     * Picks the network message when the connectivity service reports no active network or one
     * that is not connected. If the service is unavailable or the network is up, it shows the
     * generic request error instead. Both cases keep the given retry listener.
     */
    fun showError(statusView: StatusView,listener: StatusLayout.OnRetryListener?) {
        val statusLayout = statusView.getStatusLayout()?:return
        val manager = ContextCompat.getSystemService(statusLayout.context, ConnectivityManager::class.java)
        if (manager != null) {
            val activeNetworkInfo = manager.activeNetworkInfo
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                statusView.showStatus(R.drawable.status_network_ic, R.string.status_layout_error_network, listener)
                return
            }
        }
        statusView.showStatus(R.drawable.status_error_ic, R.string.status_layout_error_request, listener)
    }

    /**
     * Resolves both the icon and the text with the layout's own context before handing them to
     * showCustomStatus.
     */
    fun showIconAndText(statusView: StatusView, @DrawableRes iconRes: Int, @StringRes textRes: Int,listener: StatusLayout.OnRetryListener?) {
        val statusLayout = statusView.getStatusLayout()?:return
        statusView.showCustomStatus(
            ContextCompat.getDrawable(statusLayout.context, iconRes), statusLayout.context.getString(textRes), listener
        )
    }

    /**
     * Unlike showStatusResource, this sets a static icon and installs the given listener,
     * replacing any earlier one; a null listener clears it.
     */
    fun showCustom(statusView: StatusView, drawable: Drawable?, sequence: CharSequence?, listener: StatusLayout.OnRetryListener?) {
        val statusLayout = statusView.getStatusLayout()?:return
        statusLayout.show()
        statusLayout.setIcon(drawable)
        statusLayout.setHint(sequence)
        statusLayout.setOnRetryListener(listener)
    }
}
