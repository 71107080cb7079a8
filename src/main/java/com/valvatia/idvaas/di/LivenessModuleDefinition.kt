/*
 * Registers the four liveness definitions on a Koin module; the repository is a single and is
 * shared, while logic, callback and view model are built anew on each request.
 */
package com.valvatia.idvaas.di

import org.koin.core.module.Module

internal object LivenessModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.factory(definition = LivenessFlowLogicFactory)
        module.factory(definition = LivenessFlowCallbackFactory)
        module.single(definition = LivenessRepositoryFactory)
        module.factory(definition = LivenessViewModelFactory)
    }
}
