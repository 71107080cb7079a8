/*
 * Creates a FlowProviderImplementation, resolving its context and coroutine context provider from
 * the Koin scope by their parameter types.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.FlowProviderImplementation
import com.valvatia.idvaas.flow.FlowProvider
import org.koin.core.definition.Definition

internal val FlowProviderDefinition: Definition<FlowProvider> = {
    FlowProviderImplementation(
        context = get(),
        coroutineContextProvider = get()
    )
}
