/*
 * Koin definition that assembles a LivenessViewModel from the repository, flow callback and
 * liveness check provider, all resolved from the requesting scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import com.valvatia.idvaas.flow.liveness.LivenessFlowCallback
import com.valvatia.idvaas.flow.liveness.LivenessRepository
import com.valvatia.idvaas.flow.liveness.LivenessViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LivenessViewModelFactory : (Scope, ParametersHolder) -> LivenessViewModel {
    /**
     * Each call yields a fresh view model and callback but reuses the shared repository;
     * LivenessCheckProvider has no definition in LivenessModuleDefinition, so another module must
     * register it.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = LivenessViewModel(
        livenessRepository = scope.get<LivenessRepository>(),
        livenessFlowCallback = scope.get<LivenessFlowCallback>(),
        livenessCheckProvider = scope.get<LivenessCheckProvider>()
    )
}
