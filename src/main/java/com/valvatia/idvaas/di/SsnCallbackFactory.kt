/*
 * Builds an SsnFlowCallback for Koin by handing the flow provider it resolves to
 * provideSsnFlowCallback.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.flow.ssn.SsnFlowCallback
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SsnCallbackFactory : (Scope, ParametersHolder) -> SsnFlowCallback {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SsnFlowCallback = with(scope) {
        // Definition parameters are not read.
        provideSsnFlowCallback(flowProvider = get())
    }
}
