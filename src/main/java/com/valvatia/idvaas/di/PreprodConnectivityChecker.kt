/*
 * Koin definition for the Preprod ConnectivityChecker that fetches the ConnectivityManager from
 * the calling scope and passes it to provideConnectivityChecker.
 */
package com.valvatia.idvaas.di

import android.net.ConnectivityManager
import com.valvatia.connectivity.ConnectivityChecker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PreprodConnectivityChecker : (Scope, ParametersHolder) -> ConnectivityChecker {
    /**
     * Resolution fails if the scope holds no ConnectivityManager.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ConnectivityChecker =
            provideConnectivityChecker(scope.get<ConnectivityManager>())
}
