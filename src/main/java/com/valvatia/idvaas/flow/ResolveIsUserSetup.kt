/*
 * Exposes the wallet's user-setup check as a suspending function of Unit and returns its result
 * unchanged.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class ResolveIsUserSetup(
    private val manager: FlowManager,
) : suspend (Unit) -> Result<Unit, InternalSDKError> {
    override suspend fun invoke(unit: Unit): Result<Unit, InternalSDKError> {
        return manager.credentialWalletLogic.isUserSetup()
    }
}
