/*
 * Routes every followed link back into the same web view.
 */
package com.fenletor.gopickup

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

// Keeps every navigation inside the given web view instead of handing it to an external browser
class CustomWebViewClient(val webView: WebView) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (view == null) return false
        if (request == null) return false

        // Loads the URL here and returns true so the system never opens another app for it.
        view.loadUrl(request.url.toString())
        return true
    }
}
