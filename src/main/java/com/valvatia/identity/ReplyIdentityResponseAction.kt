/*
 * Delivers the final reply result to the caller's response callback, turning parsed claim data or
 * an error into an IdentityReplyResponse.
 */
package com.valvatia.identity

import com.valvatia.idvaas.mapParsedClaimDataToIdentityResponse
import com.valvatia.idvaas.flow.ParsedClaimData
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

internal class ReplyIdentityResponseAction(
    private val identityResponseCallback: IdentityResultCallback<IdentityReplyResponse>,
    private val result: Result<ParsedClaimData, InternalSDKError>,
    private val uuid: Ref.ObjectRef<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // uuid.element is read only when this block runs, so it reflects whatever was stored in
        // the shared reference up to then.
        identityResponseCallback.complete(result.mapParsedClaimDataToIdentityResponse(uuid.element))
    }
}
