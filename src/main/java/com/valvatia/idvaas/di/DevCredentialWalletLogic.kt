/*
 * Koin definition that assembles a CredentialWalletLogic for the Dev environment from four
 * collaborators resolved out of the scope plus the client key given at construction.
 */
package com.valvatia.idvaas.di

import com.valvatia.credentialwallet.interfaces.Environments
import com.valvatia.credentialwallet.interfaces.HttpInterface
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwalletsdk.CredentialWalletSync
import com.valvatia.idvaas.flow.CredentialWalletLogic
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * clientKey is captured once when this definition object is created, so every
 * CredentialWalletLogic it builds receives the same key.
 */
internal class DevCredentialWalletLogic(private val clientKey: String) : (Scope, ParametersHolder) -> CredentialWalletLogic {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CredentialWalletLogic {
        // Each scope.get resolves by the declared type, and a missing registration makes the
        // definition fail before anything is constructed.
        val sync: CredentialWalletSync = scope.get()
        val storage: StorageInterface = scope.get()
        val logging: LoggingInterface = scope.get()
        val http: HttpInterface = scope.get()
        // Arguments are positional and go in the order sync, http, storage, logging, which differs
        // from the fetch order above. Environments.DEV is what separates this from the Preprod and
        // Prod variants.
        return CredentialWalletLogic(
                sync,
                http,
                storage,
                logging,
                "3.17.5",
                clientKey,
                Environments.DEV
        )
    }
}
