/*
 * Error mapper that ignores the incoming error and always builds a new EvidenceError at the
 * EVIDENCE step, naming the selfie evidence type.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.idvaas.shared.error.InternalSDKError

internal object SelfieTypeMissing : (InternalSDKError) -> InternalSDKError {

    override fun invoke(it: InternalSDKError): InternalSDKError {
        return InternalSDKError(InternalSDKError.ErrorCode.EvidenceError,
            "Evidence Type not found ${EvidenceTypes.selfie}",
            InternalSDKError.VerificationStep.EVIDENCE
            )
    }
}
