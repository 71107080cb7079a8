/*
 * Supplies the base URL, allowed navigation domain, injected script, and message-to-event
 * conversion.
 */
package com.valvatia.idvaas.flow.webview

interface WebViewConfig {
    val baseUrl: String
    val allowedNavigationDomain: String
    val scriptSource: String
    fun processScriptMessage(name: String, messageBody: String?): WebViewEvent?
}
