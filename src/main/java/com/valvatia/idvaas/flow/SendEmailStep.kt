/*
 * Submits an email step against the flow's current process and interprets the response according
 * to which UCA name was given.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.sendEmailStep(ucaName: UCAName, email: String): Result<Unit, InternalSDKError> {
    // Without a process id nothing can be sent, so this fails early with the error tagged as the
    // email step.
    val validProcessId = this.processId
        ?: return Fail(InternalSDKError(
            InternalSDKError.ErrorCode.InternalError,
            "validationIdentifier is missing",
            InternalSDKError.VerificationStep.EMAIL
        ))
    val step = EmailStepRequest(ucaName, email)
    val response = credentialWalletLogic.executeValidationStep(validProcessId, step.toValidationStep())
    // Only the plain Email name uses the email response handling; every other name gets the
    // validated handling.
    return if (ucaName == UCAName.Email) {
        response.handleEmailResponse(step)
    } else {
        response.handleValidatedResponse(step)
    }
}
