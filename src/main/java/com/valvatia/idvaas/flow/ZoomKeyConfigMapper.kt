/*
 * Reads the device key config from the credential wallet and, on success, stores it on the
 * liveness provider as the device license key identifier; failures pass through.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class ZoomKeyConfigMapper(private val manager: FlowManager) : suspend (Unit) -> Result<Unit, InternalSDKError> {

    override suspend fun invoke(unit: Unit): Result<Unit, InternalSDKError> {
        return manager.credentialWalletLogic
            .getExternalServiceConfig(ExternalServiceConfigs.ZOOM_KEY)
            .mapSuccess(DeviceLicenseKeySetter(manager))
    }
}
