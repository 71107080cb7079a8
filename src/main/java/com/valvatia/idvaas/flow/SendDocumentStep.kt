/*
 * Submits a single document step for the current flow and reduces a successful process result to
 * Unit, passing any failure through.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.sendDocumentStep(): Result<Unit, InternalSDKError> {
    val step = DocumentStepRequest("onfido")
    val steps = listOf(step.toValidationStep())
    return executeValidationSteps(steps)
        .mapSuccess(IgnoreValidationProcess)
}
