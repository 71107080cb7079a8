/*
 * On StorageKeyNotFound, stores the selfie evidence and its hashes and reduces the nested storage
 * result to Unit. Any other error fails unchanged.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveness.Liveness
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

class StorageKeyMissingHandler(
    private val manager: FlowManager,
    private val liveness: Liveness,
) : (InternalSDKError) -> Result<Unit, InternalSDKError> {
    override fun invoke(it: InternalSDKError): Result<Unit, InternalSDKError> =
        if (it.errorCode == InternalSDKError.ErrorCode.StorageKeyNotFound) {
            // Starting from Success(Unit) lets SelfieEvidenceStorer run inside the Result chain.
            // StorageResultNoOp then collapses the inner result to Unit.
            Success<Unit, InternalSDKError>(Unit).mapSuccessToResult(SelfieEvidenceStorer(manager, liveness))
                .mapSuccess(StorageResultNoOp)
        } else {
            Fail(it)
        }
}
