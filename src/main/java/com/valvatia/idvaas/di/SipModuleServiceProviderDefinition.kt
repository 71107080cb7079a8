/*
 * Koin definition that supplies SipModuleServiceProvider by delegating to
 * provideSipModuleProvider, reading nothing from the scope or parameters.
 */
package com.valvatia.idvaas.di

import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleServiceProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SipModuleServiceProviderDefinition : Function2<Scope, ParametersHolder, SipModuleServiceProvider> {
    override operator fun invoke(scope: Scope, parameters: ParametersHolder): SipModuleServiceProvider {
        // The SipModule definition resolves this binding.
        return provideSipModuleProvider()
    }
}
