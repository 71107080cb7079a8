/*
 * Creates the phone-number repository from the flow logic and the coroutine context provider, both
 * resolved from Koin.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.phone.PhoneNumberRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PhoneNumberRepositoryFactory : (Scope, ParametersHolder) -> PhoneNumberRepository {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PhoneNumberRepository = with(scope) {
        // Under PhoneNumberModule this runs only once, so every view model receives the same
        // repository.
        PhoneNumberRepository(phoneNumberFlowLogic = get(), coroutinesContextProvider = get())
    }
}
