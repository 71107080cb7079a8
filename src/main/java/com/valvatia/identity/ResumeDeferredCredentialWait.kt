/*
 * Like ReplyDeferredCredentialWait but with Unit input: it discards the input and returns the
 * deferred credential job's result, so it can follow a step whose success carries no value.
 */
package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.flow.ParsedClaimData
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class ResumeDeferredCredentialWait(
    private val internalIdentityCapture: InternalIdentityCapture,
) : suspend (Unit) -> Result<ParsedClaimData, InternalSDKError> {
    override suspend fun invoke(unit: Unit) = internalIdentityCapture.waitForDeferredCredentialJob()
}
