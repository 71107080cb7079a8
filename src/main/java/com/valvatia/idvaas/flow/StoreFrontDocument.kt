/*
 * Stores the front side of an ID document as JPEG validation evidence through the wallet logic and
 * saves the returned hash into the shared front-hash reference. The SubmitDocumentEvidence step
 * reads that reference later.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import kotlin.jvm.internal.Ref

 internal class StoreFrontDocument(
    private val evidenceTypeMap: Map<EvidenceTypes, String>,
    private val manager: FlowManager,
    private val frontHash: Ref.ObjectRef<String>,
) : suspend (Unit) -> Result<Unit, InternalSDKError> {
    override suspend fun invoke(p1: Unit): Result<Unit, InternalSDKError> {
        return evidenceTypeMap[EvidenceTypes.idDocumentFront]?.let { frontBitmap ->
            manager.credentialWalletLogic
                .storeValidationEvidence(EvidenceTypes.idDocumentFront, "image/jpeg", frontBitmap)
                .mapSuccess(FrontHashSetter(frontHash))
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.EvidenceError,
                "Evidence Type not found ${EvidenceTypes.idDocumentFront}",
                InternalSDKError.VerificationStep.EVIDENCE
            )
        )
    }
}
