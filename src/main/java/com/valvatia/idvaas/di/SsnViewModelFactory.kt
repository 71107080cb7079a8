/*
 * Builds the SSN view model, whose only dependency is the flow callback it resolves from Koin.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.ssn.SsnViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SsnViewModelFactory : (Scope, ParametersHolder) -> SsnViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SsnViewModel = with(scope) {
        // The callback is resolved again for each view model built.
        SsnViewModel(ssnFlowCallback = get())
    }
}
