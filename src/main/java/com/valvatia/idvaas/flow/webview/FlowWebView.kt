/*
 * Wraps a WebView that loads pages under a configured base URL, keeps link navigation on allowed
 * hosts, injects a script after each page finishes, and passes messages from page JavaScript back
 * to native code. The order of calls matters: configure must run before path is set. Setting path
 * calls initialize, which reads the lateinit config and would throw if configure had not run.
 * Messages from the page go through the JSBridge interface, are turned into events by config, and
 * reach eventCallback on the main dispatcher.
 */
package com.valvatia.idvaas.flow.webview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valvatia.idvaas.shared.CoroutineContextProvider
import java.net.URL
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FlowWebView : WebView {

    lateinit var config: WebViewConfig
    var eventCallback: WebViewEventCallback? = null
    private var loadedCallback: WebViewLoadedCallback? = null
    /**
     * Setting the same value again does nothing, a new non-null value loads base URL plus path,
     * and null only clears the field without navigating.
     */
    var path: String? = null
        set(newValue) {
            field?.run {
                if (this == newValue) {
                    return
                }
            }

            field = newValue
            newValue?.let {
                initialize(it)
            }
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    fun configure(config: WebViewConfig, eventCallback: WebViewEventCallback, loadedCallback: WebViewLoadedCallback? = null) {
        this.config = config
        this.eventCallback = eventCallback
        this.loadedCallback = loadedCallback

        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true

        webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember", "DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true cancels the load, so only URLs that pass isAllowedNavigation open
                // inside this view.
                return !isAllowedNavigation(url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The script is injected again after every finished page, including pages reached
                // by navigation, and only then does the loaded callback fire.
                evaluateJavascript(config.scriptSource, null)
                loadedCallback?.onLoadComplete()
            }
        }

        // Page scripts reach this object through the global name JSBridge.
        addJavascriptInterface(JSBridge(config, eventCallback), "JSBridge")
    }

    fun initialize(path: String) {
        // The path is joined to baseUrl by plain concatenation, so any separator must come from
        // one of them. URL throws MalformedURLException if the result is not valid.
        loadUrl(URL(config.baseUrl + path).toString())
    }

    private fun isAllowedNavigation(url: String?): Boolean {
        // A null URL, or one that parses without a host, is refused.
        val host = url?.let { Uri.parse(it).host } ?: return false
        // The allowed domain may be given as a full URL or as a bare host. If it has no parsable
        // host, the raw string is used.
        val domain = config.allowedNavigationDomain.let { Uri.parse(it).host ?: it }
        val baseHost = Uri.parse(config.baseUrl).host
        // Both checks ignore case. For domain D, both D and sub.D pass, but xD does not, because a
        // dot is required before D. The base URL's host must match exactly.
        return (domain.isNotEmpty() && (host.equals(domain, true) || host.endsWith(".$domain", true))) ||
            (baseHost != null && host.equals(baseHost, true))
    }

    class JSBridge(val config: WebViewConfig, private val eventCallback: WebViewEventCallback?) {

        @JavascriptInterface
        fun showMessageInNative(name: String, message: String) {
            val event = config.processScriptMessage(name, message)
            GlobalScope.launch(CoroutineContextProvider().main) {
                event?.let {
                    eventCallback?.onEvent(it)
                }
            }
        }
    }
}
