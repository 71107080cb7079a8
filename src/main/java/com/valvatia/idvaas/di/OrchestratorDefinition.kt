/*
 * Koin definition that creates an Orchestrator with no arguments; neither the scope nor any passed
 * parameters are read.
 */
package com.valvatia.idvaas.di

import com.valvatia.ignitev2.orchestrator.Orchestrator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object OrchestratorDefinition : Function2<Scope, ParametersHolder, Orchestrator> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): Orchestrator {
        return Orchestrator()
    }
}
