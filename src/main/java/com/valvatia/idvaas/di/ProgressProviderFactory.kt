/*
 * Koin definition that builds the ProgressProvider from the scope's FlowManager via
 * provideProgressProvider; because it is registered as a single, that FlowManager is captured
 * once.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.ProgressProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ProgressProviderFactory : (Scope, ParametersHolder) -> ProgressProvider {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        provideProgressProvider(flowManager = scope.get<FlowManager>())
}
