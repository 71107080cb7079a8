package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveness.Liveness
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

// Looks up the stored selfie sha_256 hash; when the storage key is
// missing, the selfie evidence and its hashes are stored instead.
class SelfieEnrollmentSaver(
    private val manager: FlowManager,
    private val liveness: Liveness,
) : (Unit) -> Result<Unit, InternalSDKError> {
    /**
     * An existing hash means the selfie is already stored, so nothing is rewritten; the hash value
     * itself is not checked.
     */
    override fun invoke(it: Unit) =
        manager.dataStorageInterface.getWithStorageKey(StorageKey.SELFIE_SHA_256)
            .mapSuccess(SelfieHashNoOp)
            .mapFailureToResult(
                StorageKeyMissingHandler(
                    manager,
                    liveness,
                )
            )
}
