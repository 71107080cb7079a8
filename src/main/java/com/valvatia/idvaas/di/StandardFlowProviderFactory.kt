/*
 * Koin definition that supplies the FlowProvider as a FlowProviderImplementation. Its context and
 * coroutine context provider both come from the scope by declared type, and the parameters go
 * unused.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.FlowProviderImplementation
import com.valvatia.idvaas.flow.FlowProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StandardFlowProviderFactory : (Scope, ParametersHolder) -> FlowProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): FlowProvider {
        return FlowProviderImplementation(
            context = scope.get(),
            coroutineContextProvider = scope.get()
        )
    }
}
