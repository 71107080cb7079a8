/*
 * Carries LegacyScopeRequest's client and display fields plus a verificationLevel string, and is
 * serialized as that request's raw field.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class LegacyScopeRequestRaw(
    val clientId: String,
    val callbackUrl: String,
    val name: String,
    val logo: String,
    val primaryColor: String,
    val secondaryColor: String,
    val description: String,
    val verificationLevel: String,
) {
    companion object {
    }
}
