package com.valvatia.idvaas.di

import com.valvatia.credentialwallet.interfaces.Environments
import com.valvatia.idvaas.flow.CredentialWalletLogic
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * This matches the other logic factories except for LOCAL_PROXY; the runtime version stays 3.17.5,
 * and the client key is fixed at construction.
 */
internal class ProxyCredentialWalletLogicFactory(private val clientKey: String) :
    (Scope, ParametersHolder) -> CredentialWalletLogic {
    override fun invoke(scope: Scope, params: ParametersHolder): CredentialWalletLogic {
        return CredentialWalletLogic(
            credentialWalletSync = scope.get(),
            storageInterface = scope.get(),
            loggingInterface = scope.get(),
            httpInterface = scope.get(),
            runtimeVersion = "3.17.5",
            environments = Environments.LOCAL_PROXY,
            clientKey = clientKey
        )
    }
}
