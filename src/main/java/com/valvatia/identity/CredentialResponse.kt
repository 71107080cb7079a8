package com.valvatia.identity

/**
 * Credential response containing the user's credentials
 * @property credentialResult The high-level result of the credential request or error
 * @property credentials The credentials
 * @property error The error that may occur
 */
data class CredentialResponse(
    val credentialResult: CredentialResult,
    val credentials: String? = null,
    val error: IdentityError? = null
)
