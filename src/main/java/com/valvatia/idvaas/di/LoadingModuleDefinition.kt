/*
 * Registers the loading definitions on a Koin module: the notifier and progress provider are
 * singles shared by every ProgressViewModel, which is built anew on each request.
 */
package com.valvatia.idvaas.di

import org.koin.core.module.Module

internal object LoadingModuleDefinition : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.single(definition = LoadingActivityNotifierFactory)
        module.single(definition = ProgressProviderFactory)
        module.factory(definition = ProgressViewModelFactory)
    }
}
