/*
 * Koin definition that builds CredentialWalletLogic for Environments.LOCAL_PROXY with a fixed
 * version string and the client key given to the constructor. Sync, storage, logger and HTTP are
 * each fetched from the scope by parameter type, so all four must be registered first, or Koin's
 * get throws.
 */
package com.valvatia.idvaas.di

import com.valvatia.credentialwallet.interfaces.Environments
import com.valvatia.idvaas.flow.CredentialWalletLogic
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ProxyCredentialWalletLogicFactory(private val clientKey: String) :
    (Scope, ParametersHolder) -> CredentialWalletLogic {
    override fun invoke(scope: Scope, params: ParametersHolder): CredentialWalletLogic {
        return CredentialWalletLogic(
            credentialWalletSync = scope.get(),
            storage = scope.get(),
            logger = scope.get(),
            http = scope.get(),
            version = "3.17.5",
            environment = Environments.LOCAL_PROXY,
            clientKey = clientKey
        )
    }
}
