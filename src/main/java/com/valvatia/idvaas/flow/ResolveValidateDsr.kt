/*
 * Runs the wallet's validation of the scope request given at construction as a suspending step
 * that takes Unit.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class ResolveValidateDsr(
    private val manager: FlowManager,
    private val unresolvedScopeRequest: UnresolvedScopeRequest,
) : suspend (Unit) -> Result<Unit, InternalSDKError> {
    override suspend fun invoke(unit: Unit): Result<Unit, InternalSDKError> {
        return manager.credentialWalletLogic.validateDsr(unresolvedScopeRequest)
            .mapSuccess { }
    }
}
