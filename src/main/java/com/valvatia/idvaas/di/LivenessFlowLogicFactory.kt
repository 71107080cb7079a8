/*
 * Koin definition that builds a LivenessFlowLogic from the scope's FlowManager through
 * provideLivenessLogic; any parameters passed at injection time are ignored.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.liveness.LivenessFlowLogic
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LivenessFlowLogicFactory : (Scope, ParametersHolder) -> LivenessFlowLogic {
    override fun invoke(scope: Scope, params: ParametersHolder) = provideLivenessLogic(
        flowManager = scope.get<FlowManager>()
    )
}
