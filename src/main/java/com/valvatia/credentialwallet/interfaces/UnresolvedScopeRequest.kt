/*
 * Serializable scope request before resolution: signature, payload and an optional raw JSON
 * string.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class UnresolvedScopeRequest(
    val signature: String,
    val payload: Payload,
    val jsonStr: String?,
) {
    companion object
}
