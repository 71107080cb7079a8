package com.valvatia.idvaas.di

import org.koin.dsl.module

val failModule = module {
    // Factory means every injection gets a fresh flow logic instance.
    factory { provideErrorProcessingFlowLogic(get()) }
}
