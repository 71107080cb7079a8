/*
 * Koin definition that builds a NoInternetFlowCallback by passing the scope's FlowProvider to
 * provideNoInternetFlowCallback, as the liveness callback factory does; parameters are ignored.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.FlowProvider
import com.valvatia.idvaas.flow.nointernet.NoInternetFlowCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NoInternetFlowCallbackFactory : (Scope, ParametersHolder) -> NoInternetFlowCallback {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        provideNoInternetFlowCallback(flowProvider = scope.get<FlowProvider>())
}
