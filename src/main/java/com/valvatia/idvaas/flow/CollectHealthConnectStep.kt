/*
 * Turns a web-view event into a single validation step, shows the liveness-verification progress
 * state, and executes the step. It returns the updated validation process or a failure.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.idvaas.flow.webview.WebViewEvent
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.collectHealthConnectStep(
    event: WebViewEvent,
    data: FlowControlData
): Result<ValidationProcess, InternalSDKError> {
    // An event that yields no request fails here, before any change to the progress state.
    val request = event.toValidationStepRequest() ?: return Fail(
        InternalSDKError(
            InternalSDKError.ErrorCode.InternalError,
            "Validation Process is missing",
            InternalSDKError.VerificationStep.HEALTH_CONNECT
        )
    )
    changeProgress(ProgressState.VerifyingLiveness, data.onSoftCloseIgnite)

    val validationSteps = listOf(request.toValidationStep())

    return executeValidationSteps(validationSteps)
}
