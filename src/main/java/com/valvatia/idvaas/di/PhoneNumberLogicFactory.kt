/*
 * Builds a PhoneNumberFlowLogic for Koin by handing the flow manager it resolves from the scope to
 * providePhoneFlowLogic.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.phone.PhoneNumberFlowLogic
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PhoneNumberLogicFactory : (Scope, ParametersHolder) -> PhoneNumberFlowLogic {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PhoneNumberFlowLogic = with(scope) {
        // Any definition parameters passed in are ignored.
        providePhoneFlowLogic(flowManager = get())
    }
}
