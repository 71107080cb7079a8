package com.valvatia.identity

/**
 * EvidenceResponse containing the evidence for the credential
 * @property credentialResult The high-level result of the credential request or error
 * @property evidence The evidence
 * @property error The error if credentials were not successful
 */
data class EvidenceResponse(
    val credentialResult: CredentialResult,
    val evidence: String? = null,
    val error: IdentityError? = null
)
