package com.torrelia.mrjd.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * WebView with JavaScript and DOM storage on, which opens links inside itself. After [attach]
 * it follows the owner's lifecycle: paused and resumed with it, destroyed with it.
 */
@SuppressLint("SetJavaScriptEnabled")
class BrowserView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private val lifecycleObserver = object : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when (event) {
                Lifecycle.Event.ON_RESUME -> onResume()
                Lifecycle.Event.ON_PAUSE -> onPause()
                Lifecycle.Event.ON_DESTROY -> {
                    source.lifecycle.removeObserver(this)
                    release()
                }
                else -> Unit
            }
        }
    }

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
    }

    /** Makes this view follow the lifecycle of [owner]. */
    fun attach(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(lifecycleObserver)
    }

    private fun release() {
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        destroy()
    }
}
