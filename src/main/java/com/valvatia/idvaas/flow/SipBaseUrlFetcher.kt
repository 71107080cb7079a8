/*
 * Looks up the SIP base URL among the credential wallet's external service configs and returns its
 * success or failure unchanged; the Unit input is ignored.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class SipBaseUrlFetcher(private val manager: FlowManager) : suspend (Unit) -> Result<String, InternalSDKError> {

    override suspend fun invoke(unit: Unit): Result<String, InternalSDKError> {
        return manager.credentialWalletLogic
            .getExternalServiceConfig(ExternalServiceConfigs.SIP_BASE_URL)
    }
}
