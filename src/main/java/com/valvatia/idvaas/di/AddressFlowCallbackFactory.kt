/*
 * Builds an AddressFlowCallback via provideAddressFlowCallback, resolving its one argument by type
 * from the Koin scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.address.AddressFlowCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val AddressFlowCallbackFactory: (Scope.(ParametersHolder) -> AddressFlowCallback) = {
    provideAddressFlowCallback(
        get()
    )
}
