/*
 * Success or failure of a resolved scope request, each named by str.
 */
package com.valvatia.credentialwallet.interfaces

enum class ResolvedScopeRequestStatus(val str: String) {
    SUCCESS("SUCCESS"),
    FAILURE("FAILURE")
}
