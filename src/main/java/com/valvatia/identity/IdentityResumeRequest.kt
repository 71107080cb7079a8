/*
 * Carries credential, idvId and credential request identifiers plus an optional email for
 * resuming.
 */
package com.valvatia.identity

data class IdentityResumeRequest(
        val credentialIdentifier: String,
        val idvId: String,
        val credentialRequestId: String,
        val email: String?
    )
