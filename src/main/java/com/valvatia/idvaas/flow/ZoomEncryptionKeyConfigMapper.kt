/*
 * Reads the encryption key config from the credential wallet and, on success, passes it to
 * EncryptionKeySetter, which turns escaped \n into real line breaks and stores the key on the
 * liveness provider.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ExternalServiceConfigs
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

class ZoomEncryptionKeyConfigMapper(private val manager: FlowManager) : suspend (Unit) -> Result<Unit, InternalSDKError> {

    override suspend fun invoke(unit: Unit): Result<Unit, InternalSDKError> {
        return manager.credentialWalletLogic
            .getExternalServiceConfig(ExternalServiceConfigs.ZOOM_ENCRYPTION_KEY)
            .mapSuccess(EncryptionKeySetter(manager))
    }
}
