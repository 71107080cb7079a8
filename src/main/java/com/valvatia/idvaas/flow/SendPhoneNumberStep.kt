/*
 * Submits a phone number step against the flow's current process and passes the response through
 * the validated-response handling.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.phone.PhoneNumber
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.sendPhoneNumberStep(phoneNumber: PhoneNumber): Result<Unit, InternalSDKError> {
    // A missing process id fails before any call is made, with the error tagged as the phone step.
    val validProcessId = this.processId
        ?: return Fail(InternalSDKError(
            InternalSDKError.ErrorCode.InternalError,
            "validationIdentifier is missing",
            InternalSDKError.VerificationStep.PHONE
        ))
    val step = PhoneNumberStepRequest(phoneNumber)
    val response = credentialWalletLogic.executeValidationStep(validProcessId, step.toValidationStep())
    return response.handleValidatedResponse(step)
}
