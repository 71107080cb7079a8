/*
 * Koin definition that builds a ModuleManager with no dependencies, reading neither the scope nor
 * the parameters.
 */
package com.valvatia.idvaas.di

import com.valvatia.ignitev2.orchestrator.modules.ModuleManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ModuleManagerDefinition : Function2<Scope, ParametersHolder, ModuleManager> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): ModuleManager {
        // Each call creates a fresh instance.
        return ModuleManager()
    }
}
