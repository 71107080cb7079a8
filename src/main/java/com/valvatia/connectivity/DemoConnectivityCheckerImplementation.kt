package com.valvatia.connectivity

//Demo connectivity checker implementation, which always return true value
class DemoConnectivityCheckerImplementation: ConnectivityChecker {
    /**
     * Ignores the device's network state, so offline branches aren't reachable through it.
     */
    override suspend fun hasInternet(): Boolean = true

    override fun hasInternetSync(): Boolean = true
}
