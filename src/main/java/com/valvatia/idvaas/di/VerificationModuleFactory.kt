package com.valvatia.idvaas.di

import com.valvatia.ignitev2.orchestrator.modules.verification.IgniteVerificationModule
import com.valvatia.ignitev2.orchestrator.modules.verification.VerificationModule
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Params are ignored; the second constructor argument is always null and only one dependency is
 * resolved.
 */
internal object VerificationModuleFactory : (Scope, ParametersHolder) -> VerificationModule {
    override fun invoke(scope: Scope, params: ParametersHolder): VerificationModule {
        return IgniteVerificationModule(scope.get(), null)
    }
}
