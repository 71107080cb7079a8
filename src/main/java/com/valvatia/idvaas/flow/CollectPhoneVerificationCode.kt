package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.flow.phone.toDisplayString
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

/**
 * Uses a phone number that was collected and submitted for validation to fetch a verification code from the user.
 */
internal suspend fun FlowManager.collectPhoneVerificationCode(data: FlowControlData): Result<FlowControlData, InternalSDKError> {
    // An INVALID phone UCA counts as no submitted number, so the step fails with an internal PHONE
    // error instead of asking for a code.
    val number = validationProcess.getUcaAwaitingVerificationCode(UCAName.PhoneNumber)
        ?.let { if (it.status == UCAStatus.INVALID) null else it }
        ?.toPhoneNumber()
        ?.toDisplayString() ?: return Fail(InternalSDKError(
        errorCode = InternalSDKError.ErrorCode.InternalError,
        "Submitted phone number is missing",
        verificationStep = InternalSDKError.VerificationStep.PHONE,
    ))

    // Changing the detail stays enabled on the code screen. The flow's result tells whether the
    // user chose to edit the number, which queues the phone steps again.
    return flowProvider.verificationCodeFlow.start(mapOf(
        "ucaNameKey" to UCAName.PhoneNumber.value,
        "changeDetailDisabledKey" to false,
        "detailToVerifyKey" to number
    )).mapSuccess(PhoneVerificationReprocess(data, this))
}
