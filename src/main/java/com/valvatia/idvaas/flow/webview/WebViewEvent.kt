/*
 * An event built from a page message, which may convert to a validation step request.
 */
package com.valvatia.idvaas.flow.webview

import com.valvatia.idvaas.flow.ValidationStepRequest

interface WebViewEvent {
    fun toValidationStepRequest(): ValidationStepRequest?
}
