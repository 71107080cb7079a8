package com.valvatia.idvaas.flow

import kotlinx.coroutines.CoroutineScope

// Waits for the issued Verifiable Credential request status and stores
// the outcome as the credential wallet finalize result.
class ResumeWalletFinalizeJob(
    private val manager: FlowManager,
    private val id: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Overwrites any earlier finalize result on the manager once the wait and both mapping
        // steps finish.
        manager.credentialWalletFinalizeResult = manager.credentialWalletLogic
            .waitForIssuedVerifiableCredentialRequestStatus(id)
            .suspendMapSuccessToResult {
                manager.credentialWalletLogic.signAndRetrieveCredential(
                    id,
                )
            }
            .suspendMapSuccess(
                ResumeCompletedClaimMapper()
            )
    }
}
