/*
 * Receives the URLs the page tries to open through window.open.
 */
package com.valvatia.idvaas.flow.healthconnect

interface HealthConnectWebViewUrlCallback {
    fun openUrl(url: String)
}
