/*
 * Configures the web view for the health-connect page. The injected script sends the page's
 * message events and its window.open calls to native code through JSBridge, labelled healthConnect
 * and wellnessAuth. processScriptMessage returns only CLOSE and ERROR events. It hands
 * wellnessAuth URLs to urlCallback and returns null for them.
 */
package com.valvatia.idvaas.flow.healthconnect

import com.valvatia.idvaas.flow.webview.WebViewConfig
import com.valvatia.idvaas.flow.webview.WebViewEvent

class HealthConnectWebViewConfig : WebViewConfig {
    var urlCallback: HealthConnectWebViewUrlCallback? = null

    override fun processScriptMessage(name: String, messageBody: String?): WebViewEvent? {
        return when {
            name == "healthConnect" && messageBody != null -> {
                val event = HealthConnectEvent.fromJson(messageBody)
                // CONNECT_SOURCE, DISCONNECT_SOURCE, UNKNOWN and unparseable bodies all yield null
                // here.
                when (event?.type) {
                    HealthConnectEvent.HealthConnectEventType.CLOSE -> event
                    HealthConnectEvent.HealthConnectEventType.ERROR -> event
                    else -> null
                }
            }
            name == "wellnessAuth" && messageBody != null -> {
                // If no urlCallback is set, the URL is dropped.
                urlCallback?.openUrl(messageBody)
                null
            }
            else -> null
        }
    }

    override val allowedNavigationDomain: String = "hapi-connect.humanapi.co"

    override val baseUrl: String = "https://hapi-connect.humanapi.co?token="

    override val scriptSource: String =
        """
            javascript:addEventListener('message', function(e) {
                JSBridge.showMessageInNative('healthConnect', JSON.stringify(e.data));
            });
            window.open = (url) => JSBridge.showMessageInNative('wellnessAuth', url);
            """
}
