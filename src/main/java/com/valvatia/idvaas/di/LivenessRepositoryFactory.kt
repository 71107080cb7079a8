/*
 * Koin definition that constructs the LivenessRepository from the scope's LivenessFlowLogic and
 * CoroutineContextProvider; injection parameters are unused.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.liveness.LivenessFlowLogic
import com.valvatia.idvaas.flow.liveness.LivenessRepository
import com.valvatia.idvaas.shared.CoroutineContextProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LivenessRepositoryFactory : (Scope, ParametersHolder) -> LivenessRepository {
    /**
     * LivenessModuleDefinition registers this as a single, so the LivenessFlowLogic resolved here
     * is captured once and kept for the repository's whole lifetime, even though the logic is a
     * factory.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) =
        LivenessRepository(
            livenessFlowLogic = scope.get<LivenessFlowLogic>(),
            coroutineContextProvider = scope.get<CoroutineContextProvider>()
        )
}
