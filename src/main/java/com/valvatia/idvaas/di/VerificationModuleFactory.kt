package com.valvatia.idvaas.di

import com.valvatia.identity.IdentityLaunchMode
import com.valvatia.idvaas.LaunchMode
import com.valvatia.ignitev2.orchestrator.modules.verification.IgniteVerificationModule
import com.valvatia.ignitev2.orchestrator.modules.verification.VerificationModule
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Params are ignored; the second constructor argument is always null, and the capture runs in the
 * graph's launch mode.
 */
internal object VerificationModuleFactory : (Scope, ParametersHolder) -> VerificationModule {
    override fun invoke(scope: Scope, params: ParametersHolder): VerificationModule {
        return IgniteVerificationModule(scope.get(), null, IdentityLaunchMode.valueOf(scope.get<LaunchMode>().name))
    }
}
