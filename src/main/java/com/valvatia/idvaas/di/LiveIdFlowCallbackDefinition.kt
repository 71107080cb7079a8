/*
 * Supplies a LiveIdFlowCallback through provideLiveIdFlowCallback, passing a flowProvider resolved
 * from the Koin scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.liveid.LiveIdFlowCallback
import org.koin.core.definition.Definition

internal val LiveIdFlowCallbackDefinition: Definition<LiveIdFlowCallback> = {
    provideLiveIdFlowCallback(flowProvider = get())
}
