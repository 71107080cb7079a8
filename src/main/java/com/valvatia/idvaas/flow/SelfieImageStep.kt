/*
 * Passes a selfie string to the flow manager's selfie handling and, on success, hands the result
 * to a SelfieEvidenceMapStorer built over the shared evidence map.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

 internal class SelfieImageStep(
    private val manager: FlowManager,
    private val evidenceMap: MutableMap<String, String>,
) : (String) -> Result<Unit, InternalSDKError> {
    override fun invoke(it: String): Result<Unit, InternalSDKError> {
        return manager
            .handleSelfieEvidence(it)
            .mapSuccess(
                SelfieEvidenceMapStorer(evidenceMap)
            )
    }
}
