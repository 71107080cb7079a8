/*
 * Supplies the ConnectivityManager through provideConnectivityManager; its one argument is
 * resolved by type, and androidModule keeps the result single.
 */
package com.valvatia.idvaas.di

import android.net.ConnectivityManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ConnectivityManagerSingleton: (Scope.(ParametersHolder) -> ConnectivityManager) = {
    provideConnectivityManager(
        get()
    )
}
