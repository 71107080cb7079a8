/*
 * Builds a HealthConnectRepository, resolving its coroutinesContextProvider from the Koin scope
 * when the instance is created.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.healthconnect.HealthConnectRepository
import org.koin.core.definition.Definition

internal val HealthConnectRepositoryDefinition: Definition<HealthConnectRepository> = {
    HealthConnectRepository(
        coroutinesContextProvider = get()
    )
}
