/*
 * Koin definition that resolves one dependency from the scope, typed by
 * getDemoCredentialWalletSync's parameter, and returns the CredentialWalletSync that function
 * builds; the parameters go unused.
 */
package com.valvatia.idvaas.di

import com.valvatia.credentialwalletsdk.CredentialWalletSync
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StandardCredentialWalletSyncFactory : (Scope, ParametersHolder) -> CredentialWalletSync {
    override fun invoke(scope: Scope, params: ParametersHolder): CredentialWalletSync {
        return getDemoCredentialWalletSync(scope.get())
    }
}
