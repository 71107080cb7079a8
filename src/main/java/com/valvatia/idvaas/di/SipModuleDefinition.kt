/*
 * Koin definition that binds the SipModule interface to SipModuleImplementation, wiring in the
 * SipModuleServiceProvider resolved from the same scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.ignitev2.orchestrator.modules.sip.SipModule
import com.valvatia.ignitev2.orchestrator.modules.sip.SipModuleImplementation
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleServiceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SipModuleDefinition : Function2<Scope, ParametersHolder, SipModule> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): SipModule {
        // Resolution fails unless SipModuleServiceProvider is bound, as
        // SipModuleServiceProviderDefinition does when registered in the same graph.
        return SipModuleImplementation(
            scope.get<SipModuleServiceProvider>()
        )
    }
}
