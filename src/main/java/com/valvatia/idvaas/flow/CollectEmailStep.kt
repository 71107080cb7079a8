/*
 * Handles the email step in two modes. With no email yet, it runs the email-entry flow and stores
 * the returned address in the flow data. With an email already set, it builds an email step
 * request, submits it to the credential wallet under the current process id, and returns the same
 * data once the response is handled.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.collectEmailStep(data: FlowControlData): Result<FlowControlData, InternalSDKError> {
    if (data.email.isEmpty()) {

        val emailFlow = flowProvider.emailFlow
        val parameters = mapOf("ucaNameKey" to UCAName.Email.value)
        return emailFlow.start(parameters).mapSuccess { email ->
            data.also {
                // This mutates the shared FlowControlData in place, so the next call of this step
                // takes the submit branch.
                it.email = email
            }
        }

    } else {
        // With no process id nothing can be submitted, and this Fail is returned.
        return processId
            ?.let { processId ->
                val emailStepRequest = EmailStepRequest(
                    ucaName = UCAName.Email,
                    email = data.email
                )
                val validationStep = emailStepRequest.toValidationStep()
                credentialWalletLogic.executeValidationStep(
                    processId = processId,
                    validationStep = validationStep
                ).handleEmailResponse(emailStepRequest).mapSuccess { data }
            }
            ?: Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    "validationIdentifier is missing",
                    verificationStep = InternalSDKError.VerificationStep.EMAIL
                )
            )
    }
}
