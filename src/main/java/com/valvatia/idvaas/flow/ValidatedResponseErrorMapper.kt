/*
 * Rewraps an error as an InternalError that keeps the original message but takes its verification
 * step from the request name via getVerificationStepForError.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.getVerificationStepForError
import com.valvatia.idvaas.shared.error.InternalSDKError

internal class ValidatedResponseErrorMapper(private val step: ValidationStepRequest): (InternalSDKError) -> InternalSDKError {

    override fun invoke(it: InternalSDKError): InternalSDKError {

        return InternalSDKError(InternalSDKError.ErrorCode.InternalError, it.message,
            step.name.getVerificationStepForError()
        )
    }
}
