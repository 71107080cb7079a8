/*
 * Constructs a CoroutineContextProvider with no dependencies, and coroutinesModule registers it as
 * a single, so one instance is shared.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.shared.CoroutineContextProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val CoroutineContextProviderSingleton: (Scope.(ParametersHolder) -> CoroutineContextProvider) =
    {
        CoroutineContextProvider()
    }
