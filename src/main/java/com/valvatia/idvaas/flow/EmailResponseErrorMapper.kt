/*
 * Rewraps an email-step error as an InternalError that keeps only the original message and is
 * tagged with the verification step derived from the step's name; the original error code is not
 * carried over.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.getVerificationStepForError
import com.valvatia.idvaas.shared.error.InternalSDKError

class EmailResponseErrorMapper(
    private val step: ValidationStepRequest
) : (InternalSDKError) -> InternalSDKError {
    override fun invoke(it: InternalSDKError): InternalSDKError =
        InternalSDKError(
            InternalSDKError.ErrorCode.InternalError,
            it.message,
            step.name.getVerificationStepForError(),
        )
}
