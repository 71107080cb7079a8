/*
 * Registers the coroutine context provider once, so all consumers share one instance.
 */
package com.valvatia.idvaas.di

import org.koin.dsl.module

internal val coroutinesModule = module {
    single(
        definition = CoroutineContextProviderSingleton
    )
}
