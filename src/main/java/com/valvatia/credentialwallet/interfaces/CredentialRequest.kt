/*
 * Pairs a required identifier with an id that may be null.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialRequest(
    val identifier: String,
    val id: String?
) {
    companion object
}
