/*
 * Koin definition that creates the HTTP interface by handing the scope's Android Context and
 * CoroutineContextProvider to provideHttpInterface.
 */
package com.valvatia.idvaas.di

import android.content.Context
import com.valvatia.credentialwallet.interfaces.HttpInterface
import com.valvatia.idvaas.shared.CoroutineContextProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object HttpInterfaceDefinition : Function2<Scope, ParametersHolder, HttpInterface> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): HttpInterface {
        // Both lookups must resolve in this scope; the parameters are unused.
        return provideHttpInterface(scope.get<Context>(), scope.get<CoroutineContextProvider>())
    }
}
