/*
 * Builds a LiveIdViewModel from the repository, flow callback and liveness provider, with the
 * explicit type argument selecting LivenessCheckProvider from Koin.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.liveid.LiveIdViewModel
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import org.koin.core.definition.Definition

internal val LiveIdViewModelDefinition: Definition<LiveIdViewModel> = {
    LiveIdViewModel(
        liveIdRepository = get(),
        liveIdFlowCallback = get(),
        livenessCheckProvider = get<LivenessCheckProvider>()
    )
}
