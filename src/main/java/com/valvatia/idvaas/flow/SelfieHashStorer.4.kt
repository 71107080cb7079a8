package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class SelfieHashStorer(private val manager: FlowManager) : (String) -> Result<String, InternalSDKError> {
    /**
     * Saves the hash under SELFIE_SHA_256 and returns the storage result unchanged.
     */
    override fun invoke(hash: String): Result<String, InternalSDKError> {
        return manager.dataStorageInterface.setWithStorageKey(StorageKey.SELFIE_SHA_256, hash)
    }
}
