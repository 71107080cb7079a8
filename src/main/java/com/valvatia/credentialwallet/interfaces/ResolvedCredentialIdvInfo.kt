/*
 * Serializable record pairing an id with its list of resolved IDV service entries.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedCredentialIdvInfo(
    val id: String,
    val service: List<ResolvedCredentialIdvService>
) {
    companion object
}
