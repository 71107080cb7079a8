/*
 * Koin definition that builds a NoInternetViewModel from the scope's NoInternetFlowCallback and
 * ConnectivityChecker; injection parameters are ignored.
 */
package com.valvatia.idvaas.di

import com.valvatia.connectivity.ConnectivityChecker
import com.valvatia.idvaas.flow.nointernet.NoInternetFlowCallback
import com.valvatia.idvaas.flow.nointernet.NoInternetViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NoInternetViewModelFactory : (Scope, ParametersHolder) -> NoInternetViewModel {
    /**
     * Both dependencies must already be registered in the scope's Koin graph; otherwise scope.get
     * throws when the view model is requested.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = NoInternetViewModel(
        noInternetFlowCallback = scope.get<NoInternetFlowCallback>(),
        connectivityChecker = scope.get<ConnectivityChecker>()
    )
}
