/*
 * Builds a HealthConnectViewModel from the repository and flow callback resolved in Koin, so both
 * must be registered in the same setup.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.healthconnect.HealthConnectViewModel
import org.koin.core.definition.Definition

internal val HealthConnectViewModelDefinition: Definition<HealthConnectViewModel> = {
    HealthConnectViewModel(
        healthConnectRepository = get(),
        healthConnectFlowCallback = get()
    )
}
