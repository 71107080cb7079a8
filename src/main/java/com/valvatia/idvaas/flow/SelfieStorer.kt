package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SelfieStorer(
    private val manager: FlowManager,
    private val evidenceMap: MutableMap<String, String>,
    private val selfieHash: String
): suspend (String) -> Result<Unit, InternalSDKError> {
    /**
     * Order matters: evidence upload, then hash storage, then the evidence-map entry; each runs
     * only if the one before it succeeded.
     */
    override suspend fun invoke(bitmap: String): Result<Unit, InternalSDKError> =
        manager.credentialWalletLogic.storeValidationEvidence(
            EvidenceTypes.selfie,
            "image/jpeg",
            bitmap
        ).mapSuccess(SelfieHashStorer(manager)).mapSuccessToResult { stored ->
            stored.mapSuccess { SelfieHashRecorder(evidenceMap, selfieHash)(stored) }
        }
}
