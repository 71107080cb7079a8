/*
 * Builds a VerificationCodeFlowLogic for Koin by handing the flow manager it resolves from the
 * scope to provideVerificationCodeFlowLogic.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.verification.VerificationCodeFlowLogic
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VerificationCodeLogicFactory : (Scope, ParametersHolder) -> VerificationCodeFlowLogic {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VerificationCodeFlowLogic = with(scope) {
        // The ParametersHolder is unused, so no caller arguments can reach the logic.
        provideVerificationCodeFlowLogic(flowManager = get())
    }
}
