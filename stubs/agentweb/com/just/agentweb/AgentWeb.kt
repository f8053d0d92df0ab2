// Stand-in for AgentWeb: not the library; written from this app's calls.
// A WebView (with a thin progress bar when useDefaultIndicator() is asked for) added to the given parent,
// which loads the URL passed to go(); webLifeCycle pauses, resumes and destroys it.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webView: WebView) {

    val webLifeCycle = WebLifeCycle(webView)

    class WebLifeCycle internal constructor(private val webView: WebView) {
        // Only this WebView is paused and resumed in this stub; AgentWeb's own lifecycle also
        // calls WebView.pauseTimers() and resumeTimers(), which affect every WebView in the
        // process.
        fun onPause() = webView.onPause()
        fun onResume() = webView.onResume()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    class AgentBuilder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var layoutParams: ViewGroup.LayoutParams? = null
        private var indicator = false

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply { indicator = true }

        @SuppressLint("SetJavaScriptEnabled")
        fun createAgentWeb(): PreAgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webViewClient = WebViewClient()
            val frame = FrameLayout(activity)
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            if (indicator) {
                val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
                bar.max = 100
                frame.addView(bar, FrameLayout.LayoutParams(-1, (3 * activity.resources.displayMetrics.density).toInt()))
                webView.webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        bar.progress = newProgress
                        bar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                    }
                }
            }
            val target = parent ?: throw IllegalStateException("setAgentWebParent was not called")
            target.addView(frame, layoutParams ?: ViewGroup.LayoutParams(-1, -1))
            return PreAgentWeb(AgentWeb(webView))
        }
    }

    class PreAgentWeb internal constructor(private val agentWeb: AgentWeb) {
        fun ready() = this

        fun go(url: String?): AgentWeb {
            if (!url.isNullOrEmpty()) agentWeb.webView.loadUrl(url)
            return agentWeb
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)
    }
}
