/*
 * Builds the phone-number view model from the shared repository and a newly created flow callback.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.phone.PhoneNumberViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PhoneNumberViewModelFactory : (Scope, ParametersHolder) -> PhoneNumberViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PhoneNumberViewModel = with(scope) {
        // The callback is a factory definition, so each view model gets a separate instance.
        PhoneNumberViewModel(phoneNumberRepository = get(), phoneNumberFlowCallback = get())
    }
}
