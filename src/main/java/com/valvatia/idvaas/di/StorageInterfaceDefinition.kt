/*
 * Wraps an already-built StorageInterface as a Koin definition.
 */
package com.valvatia.idvaas.di

import com.valvatia.credentialwallet.interfaces.StorageInterface
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class StorageInterfaceDefinition(private val storageInterface: StorageInterface): Function2<Scope, ParametersHolder, StorageInterface> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): StorageInterface {
        // The captured instance is returned on every call, so every consumer resolving it shares
        // one object whatever the binding kind.
        return storageInterface
    }
}
