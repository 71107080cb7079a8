/*
 * Saves a selfie hash under the SELFIE_SHA_256 key through the flow manager's data storage and
 * returns that storage call's result unchanged.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SelfieHashStorer(private val manager: FlowManager) : (String) -> Result<String, InternalSDKError> {
    override operator fun invoke(selfieHash: String): Result<String, InternalSDKError> = manager.dataStorageInterface.setWithStorageKey(
        StorageKey.SELFIE_SHA_256,
        selfieHash
    )
}
