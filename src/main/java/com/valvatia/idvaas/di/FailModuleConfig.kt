/*
 * Registers the fail-flow bindings into whatever Koin module it is invoked with, so the module
 * graph must also supply every dependency these definitions resolve through get().
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowCallback
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowLogic
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowRepository
import com.valvatia.idvaas.flow.fail.FailViewModel
import org.koin.core.module.Module

object FailModuleConfig : Function1<Module, Unit> {
    override fun invoke(module: Module) {
        // The logic binding is built by the shared FailLogicDefinition object rather than an
        // inline lambda.
        module.factory<ErrorProcessingFlowLogic>(definition = FailLogicDefinition)
        module.factory<ErrorProcessingFlowCallback> { provideErrorProcessingFlowCallback(get()) }
        // A single binding shares one repository instance across all resolutions, while the
        // factory bindings build a new instance on each request.
        module.single<ErrorProcessingFlowRepository> { ErrorProcessingFlowRepository(get(), get()) }
        module.factory<FailViewModel> { FailViewModel(get(), get()) }
    }
}
