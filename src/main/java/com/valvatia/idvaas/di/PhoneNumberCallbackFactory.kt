/*
 * Builds a PhoneNumberFlowCallback for Koin by passing the flow provider it resolves to
 * providePhoneNumberFlowCallback.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.phone.PhoneNumberFlowCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PhoneNumberCallbackFactory : (Scope, ParametersHolder) -> PhoneNumberFlowCallback {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PhoneNumberFlowCallback = with(scope) {
        // Koin's get() picks the dependency by the inferred parameter type, and it throws if no
        // definition for that type is registered.
        providePhoneNumberFlowCallback(flowProvider = get())
    }
}
