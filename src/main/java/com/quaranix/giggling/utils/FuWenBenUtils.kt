package com.quaranix.giggling.utils

import android.os.Build
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.widget.TextView

/**
 * Shows a goods item's rich-text description (HTML from the server) in the details view: a WebView
 * gets the page wrapped so that images fit the screen width; a TextView gets the HTML as styled
 * text.
 */
object FuWenBenUtils {

    /** The document a WebView shows for the given body; images and tables are kept within the width. */
    fun wrapHtml(html: String?): String {
        return "<!DOCTYPE html><html><head>" +
                "<meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                "<style>html,body{margin:0;padding:0;word-wrap:break-word;}" +
                "img{max-width:100%;width:100%;height:auto;display:block;}" +
                "table{max-width:100%;}p{margin:0;}</style>" +
                "</head><body>" + (html ?: "") + "</body></html>"
    }

    fun setHtml(view: View, html: String?) {
        when (view) {
            is WebView -> {
                view.settings.javaScriptEnabled = false
                view.isVerticalScrollBarEnabled = false
                view.loadDataWithBaseURL(null, wrapHtml(html), "text/html", "utf-8", null)
            }
            is TextView -> {
                view.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_COMPACT)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(html ?: "")
                }
            }
        }
    }
}
