/*
 * Holds a client's scope request: client and display details, the nested raw record, and several
 * string lists. It is @Serializable for kotlinx.serialization, and only requiredVerification may
 * be null.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class LegacyScopeRequest(
    val clientId: String,
    val callbackUrl: String,
    val name: String,
    val logo: String,
    val primaryColor: String,
    val secondaryColor: String,
    val description: String,
    val raw: LegacyScopeRequestRaw,
    val requiredData: List<String>,
    val attestations: List<String>,
    val expectedData: List<String>,
    val requestData: List<String>,
    val payload: List<String>,
    val requiredVerification: List<String>?,
) {
    companion object {
    }
}
