/*
 * Creates a ConfirmViewModel, resolving its single constructor argument by type from the Koin
 * scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.confirm.ConfirmViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ConfirmViewModelFactory: (Scope.(ParametersHolder) -> ConfirmViewModel) = {
    ConfirmViewModel(
        get()
    )
}
