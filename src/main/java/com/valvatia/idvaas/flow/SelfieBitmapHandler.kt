/*
 * Does not inspect the incoming error. It reads the stored selfie bitmap and hands a successful
 * read to SelfieStorer, which uploads the bitmap as evidence, saves the hash and records it in the
 * evidence map.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SelfieBitmapHandler(
    private val manager: FlowManager,
    private val evidenceMap: MutableMap<String, String>,
    private val selfieHash: String
) : suspend (InternalSDKError) -> Result<Unit, InternalSDKError> {
    override suspend fun invoke(e: InternalSDKError): Result<Unit, InternalSDKError> {
        return manager.dataStorageInterface.getWithStorageKey(
            StorageKey.SELFIE_BITMAP
        ).suspendMapSuccessToResult(SelfieStorer(manager, evidenceMap, selfieHash))
    }
}
