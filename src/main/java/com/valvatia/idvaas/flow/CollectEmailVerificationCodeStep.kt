/*
 * Runs the verification-code step for the contact email. It fetches the UCA awaiting a code and
 * fails if that UCA is absent, invalid or yields no email. Otherwise it starts the
 * verification-code flow with that address. A true result from the flow means the user chose to
 * edit the email, so this step queues the email flows for reprocessing, resets two UCA statuses on
 * the shared validation process and clears the stored email.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal suspend fun FlowManager.collectEmailVerificationCodeStep(data: FlowControlData): Result<FlowControlData, InternalSDKError> {

    val uca = validationProcess.getUcaAwaitingVerificationCode(UCAName.ContactEmail)
    // The email value is assigned only in the else branch, because both fail branches return early
    // from the function.
    val email = if (uca == null || uca.status == UCAStatus.INVALID) {
        return Fail(
            InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.InternalError,
                "Submitted email is missing",
                verificationStep = InternalSDKError.VerificationStep.EMAIL
            )
        )
    } else {
        uca.toEmail() ?: return Fail(
            InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.InternalError,
                "Submitted email is missing",
                verificationStep = InternalSDKError.VerificationStep.EMAIL
            )
        )
    }
    val parameters = mapOf(
        "ucaNameKey" to UCAName.ContactEmail.value,
        "changeDetailDisabledKey" to data.disableEmailEditing,
        "detailToVerifyKey" to email
    )
    val emailVerificationFlow = flowProvider.verificationCodeFlow
    return emailVerificationFlow.start(parameters).mapSuccess {
        if (it) {
            // the user has clicked edit so wants to change their email : reset the UCA statuses so it's refetched
            data.apply {
                flowsToReprocess.addAll(
                    listOf(
                        // request a new email from the user
                        UserFlowKey.ContactEmail,
                        // email verification depends on this
                        UserFlowKey.EmailVerification,
                        // from the verify email screen, you have edit the target email (CONTACT_EMAIL)
                        UserFlowKey.Email
                    )
                )
            }
            // ContactEmail goes back to awaiting input and EmailVerification to awaiting
            // dependency. If either copy returns null, validationProcess becomes null.
            validationProcess = validationProcess
                ?.copyWithUCAStatus(
                    UCAName.ContactEmail,
                    UCAStatus.AWAITING_USER_INPUT
                )?.let { vpwithContactEmailReset ->
                    vpwithContactEmailReset.copyWithUCAStatus(
                        UCAName.EmailVerification,
                        UCAStatus.AWAITING_DEPENDENCY
                    )
                }
            // Clearing the email makes collectEmailStep run the entry flow again instead of
            // resubmitting the old address.
            data.email = ""
        }
        data
    }
}
