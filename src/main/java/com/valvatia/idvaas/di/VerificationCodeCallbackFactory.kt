/*
 * Builds a VerificationCodeFlowCallback by passing the flow provider it resolves from the scope to
 * provideVerificationCodeFlowCallback.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.verification.VerificationCodeFlowCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VerificationCodeCallbackFactory : (Scope, ParametersHolder) -> VerificationCodeFlowCallback {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VerificationCodeFlowCallback = with(scope) {
        // get() throws when the provider type has no Koin definition, so this fails at resolution
        // time.
        provideVerificationCodeFlowCallback(flowProvider = get())
    }
}
