package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

/**
 * Stores the selfie image as validation evidence and saves the returned hash
 * @param manager [FlowManager]
 */
internal class SelfieStorageAction(private val manager: FlowManager) :
    suspend (String) -> Result<Result<String, InternalSDKError>, InternalSDKError> {
    /**
     * The outer Fail covers only the evidence upload; a failed hash save shows up in the inner
     * Result, so callers must check both.
     */
    override suspend fun invoke(image: String): Result<Result<String, InternalSDKError>, InternalSDKError> {
        return manager.credentialWalletLogic.storeValidationEvidence(
            EvidenceTypes.selfie, "image/jpeg", image
        ).mapSuccess(SelfieHashStorer(manager))
    }
}
