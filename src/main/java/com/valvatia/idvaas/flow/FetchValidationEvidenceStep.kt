/*
 * Fetches one piece of validation evidence by id through the wallet logic and caches the result in
 * a shared mutable map keyed by that id, so later steps can read it.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

 internal class FetchValidationEvidenceStep(
    private val manager: FlowManager,
    private val evidenceMap: MutableMap<String, String>,
) : suspend (String) -> Result<Unit, Result<Unit, InternalSDKError>> {
    override suspend fun invoke(evidenceId: String): Result<Unit, Result<Unit, InternalSDKError>> {
        return manager.credentialWalletLogic
            .fetchValidationEvidence(evidenceId)
            .suspendMapFailure { Fail<Unit, InternalSDKError>(it) }
            .suspendMapSuccess {
                evidenceMap[evidenceId] = it
                Unit
            }
    }
}
