/*
 * Koin definition for the Dev SipProvider that delegates to provideSipProvider and takes nothing
 * from the scope.
 */
package com.valvatia.idvaas.di

import com.valvatia.idvaas.service.sip.SipProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DevSipProvider : (Scope, ParametersHolder) -> SipProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SipProvider =
            provideSipProvider()
}
