/*
 * Registers both confirm definitions as factories, so every injection builds a fresh instance.
 */
package com.valvatia.idvaas.di

import org.koin.dsl.module

internal val confirmModule = module {
    factory(
        definition = ConfirmFlowCallbackFactory
    )
    factory(
        definition = ConfirmViewModelFactory
    )
}
