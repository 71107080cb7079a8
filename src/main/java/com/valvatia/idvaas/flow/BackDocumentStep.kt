/*
 * Stores the back side of an ID document as JPEG validation evidence through the wallet logic,
 * then writes the returned hash into a shared reference that SubmitDocumentEvidence later reads.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlin.jvm.internal.Ref

 internal class BackDocumentStep(
    private val evidenceTypeMap: Map<EvidenceTypes, String>,
    private val manager: FlowManager,
    private val backHash: Ref.ObjectRef<String>,
) : suspend (Unit) -> Result<Unit, InternalSDKError> {

    override suspend fun invoke(p1: Unit): Result<Unit, InternalSDKError> {
        // A missing back image is not an error: the step succeeds and leaves backHash null.
        return evidenceTypeMap[EvidenceTypes.idDocumentBack]?.let { backBase64 ->
            manager.credentialWalletLogic
                .storeValidationEvidence(EvidenceTypes.idDocumentBack, "image/jpeg", backBase64)
                .mapSuccess(BackHashSetter(backHash))
        } ?: Success(Unit)
    }
}
