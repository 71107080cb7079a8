/*
 * Koin definition that builds a LivenessFlowCallback by resolving the scope's FlowProvider and
 * passing it to provideLivenessFlowCallback; injection parameters are ignored.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.FlowProvider
import com.valvatia.idvaas.flow.liveness.LivenessFlowCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LivenessFlowCallbackFactory : (Scope, ParametersHolder) -> LivenessFlowCallback {
    override fun invoke(scope: Scope, params: ParametersHolder) = provideLivenessFlowCallback(
        flowProvider = scope.get<FlowProvider>()
    )
}
