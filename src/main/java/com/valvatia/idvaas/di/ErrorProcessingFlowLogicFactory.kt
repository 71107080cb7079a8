package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowLogic
import org.koin.core.definition.Definition
import org.koin.dsl.module

val failModule = module {
    // Factory means every injection gets a fresh flow logic instance.
    factory { provideErrorProcessingFlowLogic(get()) }
}

/**
 * The flow logic FailModuleConfig registers: the FlowManager, seen as ErrorProcessingFlowLogic.
 */
internal val FailLogicDefinition: Definition<ErrorProcessingFlowLogic> = { provideErrorProcessingFlowLogic(get()) }
