/*
 * Koin definition that returns whatever provideDemoSipProvider yields; it takes nothing from the
 * graph, so the scope and parameters go unused.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.service.sip.SipProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DemoSipProviderFactory : (Scope, ParametersHolder) -> SipProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): SipProvider {
        return provideDemoSipProvider()
    }
}
