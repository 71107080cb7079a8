/*
 * Supplies LiveIdFlowLogic via provideLiveIdLogic, passing a flowManager resolved from the Koin
 * scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.liveid.LiveIdFlowLogic
import org.koin.core.definition.Definition

internal val LiveIdFlowLogicDefinition: Definition<LiveIdFlowLogic> = {
    provideLiveIdLogic(flowManager = get())
}
