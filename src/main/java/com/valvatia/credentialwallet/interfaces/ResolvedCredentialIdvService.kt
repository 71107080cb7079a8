/*
 * Serializable entry giving one service's id, type and endpoint string.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class ResolvedCredentialIdvService(
    val id: String,
    val type: String,
    val serviceEndpoint: String
)
