/*
 * The health-connect flow, typed as a user-input flow that produces WebViewEvent results.
 */
package com.valvatia.idvaas.flow.healthconnect

import com.valvatia.idvaas.flow.UserInputFlow
import com.valvatia.idvaas.flow.webview.WebViewEvent

interface HealthConnectFlow : UserInputFlow<WebViewEvent>
