/*
 * Replaces whatever error it is given with one fixed internal error tagged with the INIT step, so
 * the incoming error's code and message are dropped.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError

object FaceTecInitErrorMapper : (InternalSDKError) -> InternalSDKError {

    override fun invoke(internalSDKError: InternalSDKError): InternalSDKError {
        return InternalSDKError(
            errorCode = InternalSDKError.ErrorCode.InternalError,
            "Error Initializing FaceTec",
            verificationStep = InternalSDKError.VerificationStep.INIT
        )
    }
}
