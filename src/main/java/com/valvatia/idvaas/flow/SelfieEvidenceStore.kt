/*
 * Stores a selfie image as validation evidence through the credential wallet and returns the
 * store's success value. An empty image is rejected before the store is called.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import kotlinx.coroutines.CoroutineScope

class SelfieEvidenceStore(
    private val image: String,
    private val manager: FlowManager
) {

    suspend operator fun invoke(
        scope: CoroutineScope
    ): Result<String, InternalSDKError> {

        image.let {

            // An empty image fails at once with an EvidenceError, and storeValidationEvidence is
            // not called.
            if (it == "") {
                return Fail(
                    InternalSDKError(InternalSDKError.ErrorCode.EvidenceError,
                        "Selfie image is missing ${EvidenceTypes.selfie}",
                        InternalSDKError.VerificationStep.EVIDENCE))
            }
        }

                // The image is sent as image/jpeg. The success value passes through unchanged, and
                // any store error is replaced by SelfieTypeMissing, which drops the original
                // message.
                return manager.credentialWalletLogic.storeValidationEvidence(
                    EvidenceTypes.selfie,
                    "image/jpeg",
                    image
                ).mapSuccess(SelfieIdentity)
                    .mapFailure(SelfieTypeMissing)
    }
}
