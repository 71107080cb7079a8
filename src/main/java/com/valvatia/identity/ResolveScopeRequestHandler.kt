/*
 * Wraps InternalIdentityCapture.resolve as a suspend function value, so it can be passed as a
 * mapping step; the ResolveSummary or InternalSDKError result comes back unchanged.
 */
package com.valvatia.identity

import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.flow.ResolveSummary
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class ResolveScopeRequestHandler(
    private val internalIdentityCapture: InternalIdentityCapture,
) : suspend (UnresolvedScopeRequest) -> Result<ResolveSummary, InternalSDKError> {
    override suspend fun invoke(request: UnresolvedScopeRequest) = internalIdentityCapture.resolve(request)
}
