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
     * handling, the inner is MD5 storage.
     */
    override fun invoke(it: Unit) =
        manager.handleSelfieEvidence(liveness.userImage)
            .mapSuccess(
                SelfieHashStorer(manager)
            ).mapSuccess(
                SelfieMd5Storer(manager, liveness)
            )
}
