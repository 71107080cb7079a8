/*
 * The callback side of the health-connect flow, which completes with WebViewEvent results.
 */
package com.valvatia.idvaas.flow.healthconnect

import com.valvatia.idvaas.flow.UserInputFlowCallback
import com.valvatia.idvaas.flow.webview.WebViewEvent

interface HealthConnectFlowCallback : UserInputFlowCallback<WebViewEvent>
