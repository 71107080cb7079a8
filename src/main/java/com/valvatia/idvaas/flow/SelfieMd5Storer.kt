/*
 * Stores the liveness MD5 value under the SELFIE_MD5 key and returns that storage result. The
 * incoming result argument is not read.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveness.Liveness
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SelfieMd5Storer(
    private val manager: FlowManager,
    private val liveness: Liveness,
) : (Result<String, InternalSDKError>) -> Result<String, InternalSDKError> {
    override fun invoke(it: Result<String, InternalSDKError>) =
        manager.dataStorageInterface.setWithStorageKey(
            StorageKey.SELFIE_MD5,
            liveness.md5,
        )
}
