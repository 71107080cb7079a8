package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

private suspend fun FlowManager.collectEmailStep(data: FlowControlData): Result<FlowControlData, InternalSDKError> {
    // With no email yet the user is asked for one; otherwise the known email is submitted straight
    // away as a validation step.
    if (data.email.isEmpty()) {

        val emailFlow = flowProvider.getEmailFlow()
        val parameters = mapOf("ucaNameKey" to UCAName.Email.value)
        return emailFlow.start(parameters).mapSuccess { email ->
            data.also {
                // Stored on data so that later steps see the collected address.
                it.email = email
            }
        }

    } else {
        // With no process id nothing can be submitted; a null from handleEmailResponse also falls
        // through to this same Fail.
        return getProcessId()
            ?.let { processId ->
                val emailStepRequest = EmailStepRequest(
                    validationIdentifier = UCAName.Email,
                    value = data.email
                )
                val validationStep = emailStepRequest.toValidationStep()
                credentialWalletLogic.executeValidationStep(
                    processId = processId,
                    validationStep = validationStep
                ).handleEmailResponse(emailStepRequest)?.mapSuccess { data }
            }
            ?: Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    errorMsg = "validationIdentifier is missing",
                    verificationStep = InternalSDKError.VerificationStep.EMAIL
                )
            )
    }
}
