/*
 * Receives events converted from page messages, called from FlowWebView on the main dispatcher.
 */
package com.valvatia.idvaas.flow.webview

interface WebViewEventCallback {
    fun onEvent(event: WebViewEvent)
}
