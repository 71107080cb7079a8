/*
 * Builds a LiveIdRepository from flow logic and a coroutine context provider; as a single, it
 * keeps its first logic instance.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.liveid.LiveIdRepository
import org.koin.core.definition.Definition

internal val LiveIdRepositoryDefinition: Definition<LiveIdRepository> = {
    LiveIdRepository(
        liveIdFlowLogic = get(),
        coroutineContextProvider = get()
    )
}
