/*
 * Koin definition for the Prod CredentialWalletSync that resolves the Android Context from the
 * scope and passes it to provideCredentialWalletSync.
 */
package com.valvatia.idvaas.di

import android.content.Context
import com.valvatia.credentialwalletsdk.CredentialWalletSync
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProdCredentialWalletSync : (Scope, ParametersHolder) -> CredentialWalletSync {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CredentialWalletSync =
        provideCredentialWalletSync(scope.get<Context>())
}
