/*
 * Koin definition that passes one scope-resolved dependency, typed by provideConnectivityChecker's
 * parameter, into that function and returns the checker; the parameters go unused.
 */
package com.valvatia.idvaas.di

import com.valvatia.connectivity.ConnectivityChecker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object StandardConnectivityCheckerFactory : (Scope, ParametersHolder) -> ConnectivityChecker {
    override fun invoke(scope: Scope, params: ParametersHolder): ConnectivityChecker {
        return provideConnectivityChecker(scope.get())
    }
}
