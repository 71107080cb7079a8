/*
 * Success step of the reply flow: it ignores the resolved IdentityAuthResponse and returns the
 * deferred credential job's result, so the claim data comes from that job, not from the response.
 */
package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.flow.ParsedClaimData
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class ReplyDeferredCredentialWait(
    private val internalIdentityCapture: InternalIdentityCapture,
) : suspend (IdentityAuthResponse) -> Result<ParsedClaimData, InternalSDKError> {
    override suspend fun invoke(response: IdentityAuthResponse) =
        internalIdentityCapture.waitForDeferredCredentialJob()
}
