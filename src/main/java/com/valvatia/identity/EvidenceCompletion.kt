/*
 * Defers an evidence result until run, then converts the string-or-error result into an evidence
 * response and hands it to the callback.
 */
package com.valvatia.identity

import com.valvatia.idvaas.mapToEvidenceResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlinx.coroutines.CoroutineScope

class EvidenceCompletion(
    private val callback: IdentityResultCallback<EvidenceResponse>,
    private val result: Result<String, InternalSDKError>,
) : suspend (CoroutineScope) -> Unit {

    /**
     * The conversion runs only when the action runs, on whatever coroutine invokes it.
     */
    override suspend fun invoke(scope: CoroutineScope) = callback.complete(result.mapToEvidenceResponse())
}
