/*
 * Declares one internet check in two forms, a blocking one and a suspending one.
 */
package com.valvatia.connectivity

interface ConnectivityChecker {

    fun hasInternetSync(): Boolean
    suspend fun hasInternet(): Boolean
}
