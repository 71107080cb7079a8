/*
 * Reads the license config from the credential wallet and, on success, hands it to
 * SetLicenseFromConfig; the success value becomes Unit, and failures pass through.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class ZoomLicenseConfigMapper(private val manager: FlowManager) : suspend (Unit) -> Result<Unit, InternalSDKError> {

    override suspend fun invoke(unit: Unit): Result<Unit, InternalSDKError> {
        return manager.credentialWalletLogic
            .getExternalServiceConfig(ExternalServiceConfigs.ZOOM_LICENSE)
            .mapSuccess(SetLicenseFromConfig(manager))
    }
}
