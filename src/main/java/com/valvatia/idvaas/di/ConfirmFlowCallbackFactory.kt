/*
 * Builds a ConfirmFlowCallback via provideConfirmFlowCallback, resolving its one argument by type
 * from the Koin scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.confirm.ConfirmFlowCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ConfirmFlowCallbackFactory: (Scope.(ParametersHolder) -> ConfirmFlowCallback) = {
    provideConfirmFlowCallback(
        get()
    )
}
