/*
 * Pairs an identifier with a nullable idv string and a nullable credential request.
 */
package com.valvatia.credentialwallet.interfaces

data class PendingMatchingObj(
        val identifier: String,
        val idv: String?,
        val credentialItemRequest: CredentialRequest?
) {
    companion object
}
