/*
 * Combines a numeric and a text status, a Payload, and a list of ResolvedCredentialIdv entries
 * named missing.
 */
package com.valvatia.credentialwallet.interfaces

data class MissingCredentialsResponseBody(
        val statusCode: Int,
        val status: String,
        val payload: Payload,
        val missing: List<ResolvedCredentialIdv>
) {
    companion object
}
