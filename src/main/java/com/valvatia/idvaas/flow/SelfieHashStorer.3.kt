package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SelfieHashStorer(
    private val manager: FlowManager,
) : (String) -> Result<String, InternalSDKError> {
    /**
     * Stores the given hash under SELFIE_SHA_256 and returns the storage result.
     */
    override fun invoke(selfieHash: String) =
        manager.dataStorageInterface.setWithStorageKey(
            StorageKey.SELFIE_SHA_256,
            selfieHash,
        )
}
