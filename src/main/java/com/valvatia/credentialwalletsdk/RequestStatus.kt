/*
 * Wraps one status string, which may be null.
 */
package com.valvatia.credentialwalletsdk

data class RequestStatus(
    val status: String?
)
