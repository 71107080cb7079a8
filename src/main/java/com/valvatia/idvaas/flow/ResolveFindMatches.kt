/*
 * Wraps the wallet's credential-match lookup as a suspending function of Unit so it can sit in a
 * result chain. The scope request is fixed at construction, and the Unit input is ignored.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.CredentialMatches
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class ResolveFindMatches(
    private val manager: FlowManager,
    private val unresolvedScopeRequest: UnresolvedScopeRequest,
) : suspend (Unit) -> Result<CredentialMatches, InternalSDKError> {
    override suspend fun invoke(unit: Unit): Result<CredentialMatches, InternalSDKError> {
        return manager.credentialWalletLogic.findCredentialMatches(unresolvedScopeRequest)
    }
}
