/*
 * Submits a verification code for an email or phone contact, then maps the returned process to
 * success or a specific failure.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.credentialwalletsdk.getVerificationStepForError
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.sendVerificationCodeStep(
    ucaName: UCAName,
    verificationToken: String
): Result<Unit, InternalSDKError> {
    // The missing-id error is tagged with the step derived from the UCA name.
    val validProcessId = this.processId
        ?: return Fail(InternalSDKError(
            InternalSDKError.ErrorCode.InternalError,
            "validationIdentifier is missing",
            ucaName.getVerificationStepForError()
        ))
    // The contact UCA picks which verification UCA is submitted: ContactEmail gives
    // EmailVerification, PhoneNumber gives PhoneVerification, and anything else gives Unknown.
    val verificationStepName = when (ucaName) {
        UCAName.ContactEmail -> UCAName.EmailVerification
        UCAName.PhoneNumber -> UCAName.PhoneVerification
        else -> UCAName.Unknown
    }
    val step = VerificationStepRequest(verificationStepName, verificationToken)
    // Call failures become generic internal errors, and a returned process is judged by
    // VerificationResultMapper.
    return credentialWalletLogic
        .executeValidationStep(validProcessId, step.toValidationStep())
        .mapFailure(ToInternalErrorMapper)
        .mapSuccessToResult(VerificationResultMapper(this, step, ucaName))
}
