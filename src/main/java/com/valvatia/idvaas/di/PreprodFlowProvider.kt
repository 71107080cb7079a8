/*
 * Koin definition returning the Preprod FlowProvider, a FlowProviderImplementation wired with the
 * Context and CoroutineContextProvider found in the same scope.
 */
package com.valvatia.idvaas.di

import android.content.Context
import com.valvatia.idvaas.FlowProviderImplementation
import com.valvatia.idvaas.flow.FlowProvider
import com.valvatia.idvaas.shared.CoroutineContextProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PreprodFlowProvider : (Scope, ParametersHolder) -> FlowProvider {
    /**
     * Fails at resolution time unless both types are registered in the scope.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): FlowProvider =
            FlowProviderImplementation(
                    scope.get<Context>(),
                    scope.get<CoroutineContextProvider>()
            )
}
