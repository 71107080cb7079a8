/*
 * Exposes the challenge-to-UnresolvedScopeRequest conversion as a stateless suspend function
 * object, returning whatever Result that conversion produces for the given string.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.credentialwalletsdk.toUnresolvedScopeRequest
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class UnresolvedScopeRequestMapper : suspend (String) -> Result<UnresolvedScopeRequest, InternalSDKError> {
    override suspend fun invoke(challenge: String): Result<UnresolvedScopeRequest, InternalSDKError> =
        challenge.toUnresolvedScopeRequest()
}
