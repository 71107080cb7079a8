/*
 * Starts the document-capture flow with options taken from the validation process and a feature
 * toggle, and returns the incoming flow data unchanged on success.
 */
package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getParameterValue
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.collectDocumentStep(data: FlowControlData): Result<FlowControlData, InternalSDKError> {
    val documentFlow = flowProvider.documentFlow

    // The face-capture entry is the inverse of the toggle, so it is true when the toggle is off.
    val extraParams = mapOf(
        // the empty placeholder pair is filtered out when no API key is configured
        (validationProcess?.getParameterValue(UCAName.Document, "secrets.apiKey")
            ?.let { "onfidoKey" to it }) ?: ("" to ""),
        "onfidoFaceCaptureKey" to (!FeatureToggler.zoomEnabled)
    ).filter { it.key.isNotEmpty() }

    return documentFlow.start(extraParams).mapSuccess { data }
}
