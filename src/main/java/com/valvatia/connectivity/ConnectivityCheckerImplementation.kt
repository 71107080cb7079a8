/*
 * Answers internet checks from the active network reported by the system ConnectivityManager, and
 * both forms run the same check.
 */
package com.valvatia.connectivity

import android.net.ConnectivityManager

class ConnectivityCheckerImplementation(
    private val connectivityManager: ConnectivityManager
) : ConnectivityChecker {
    override fun hasInternetSync(): Boolean {
        // With no active network the info is null, which maps to false.
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }

    override suspend fun hasInternet(): Boolean {
        return connectivityManager.activeNetworkInfo?.isConnected ?: false
    }
}
