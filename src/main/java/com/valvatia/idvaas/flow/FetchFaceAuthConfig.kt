/*
 * Fetches the face auth external service config and applies its URL to the liveness provider
 * through ApplyFaceAuthUrl.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class FetchFaceAuthConfig(private val manager: FlowManager) : suspend (Unit) -> Result<Unit, InternalSDKError> {

    override suspend fun invoke(parameter: Unit): Result<Unit, InternalSDKError> {
        // The last mapSuccess turns the Unit? from ApplyFaceAuthUrl, which is null when no URL was
        // found, into plain Unit.
        return manager.credentialWalletLogic.getExternalServiceConfig(ExternalServiceConfigs.FACE_AUTH_CONFIG).mapSuccess(
            ApplyFaceAuthUrl(manager)
        ).mapSuccess { }
    }
}
