/*
 * Pairs a string identifier with a nullable credential and a nullable credential request.
 */
package com.valvatia.credentialwallet.interfaces

data class MatchingObj(
        val identifier: String,
        val credential: VerifiableCredential?,
        val credentialItemRequest: CredentialRequest?
) {
    companion object
}
