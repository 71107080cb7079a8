/*
 * Registers both address definitions as factories, so every injection builds a fresh instance.
 */
package com.valvatia.idvaas.di

import org.koin.dsl.module

internal val addressModule = module {
    factory(
        definition = AddressFlowCallbackFactory
    )
    factory(
        definition = AddressViewModelFactory
    )
}
