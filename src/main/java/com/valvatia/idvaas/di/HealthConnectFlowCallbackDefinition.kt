/*
 * Supplies a HealthConnectFlowCallback through provideHealthConnectFlowCallback, passing a
 * flowProvider resolved from the Koin scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.healthconnect.HealthConnectFlowCallback
import org.koin.core.definition.Definition

internal val HealthConnectFlowCallbackDefinition: Definition<HealthConnectFlowCallback> = {
    provideHealthConnectFlowCallback(
        flowProvider = get()
    )
}
