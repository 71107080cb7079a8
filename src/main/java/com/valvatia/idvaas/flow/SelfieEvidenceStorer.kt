package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveness.Liveness
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SelfieEvidenceStorer(
    private val manager: FlowManager,
    private val liveness: Liveness,
) : (Unit) -> Result<Result<String, InternalSDKError>, InternalSDKError> {
    /**
     * The string from handleSelfieEvidence is stored as SHA-256. The outer Result is evidence
     * handling, the inner is SHA-256 storage, then MD5 storage once that succeeded.
     */
    override fun invoke(it: Unit) =
        manager.handleSelfieEvidence(liveness.userImage)
            .mapSuccess(
                SelfieHashStorer(manager)
            ).mapSuccess { stored ->
                stored.mapSuccessToResult { SelfieMd5Storer(manager, liveness)(stored) }
            }
}
