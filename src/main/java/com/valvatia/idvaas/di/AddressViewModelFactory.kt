/*
 * Creates an AddressViewModel, resolving its single constructor argument by type from the Koin
 * scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.address.AddressViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val AddressViewModelFactory: (Scope.(ParametersHolder) -> AddressViewModel) = {
    AddressViewModel(
        get()
    )
}
