/*
 * Koin definition that binds the VerificationStore interface to KeyValueStorage, built from the
 * scope's Android Context.
 */
package com.valvatia.idvaas.di

import android.content.Context
import com.valvatia.ignitev2.orchestrator.modules.storage.KeyValueStorage
import com.valvatia.ignitev2.orchestrator.modules.storage.VerificationStore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VerificationStoreDefinition : Function2<Scope, ParametersHolder, VerificationStore> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): VerificationStore {
        // Callers asking for VerificationStore receive KeyValueStorage; swapping the backing store
        // only touches this line.
        return KeyValueStorage(scope.get<Context>())
    }
}
