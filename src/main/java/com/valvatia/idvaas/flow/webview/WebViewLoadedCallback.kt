/*
 * Notified after a page finishes loading and the configured script has been injected.
 */
package com.valvatia.idvaas.flow.webview

interface WebViewLoadedCallback {
    fun onLoadComplete()
}
