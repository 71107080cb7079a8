package com.valvatia.identity

/**
 * Credential result values that can be returned as the result of a credential request
 */
enum class CredentialResult(val value: String) {
    /**
     * Returned when the user successfully requested the credential
     */
    SUCCESS("success"),

    /**
     * Returned when the user failed to request the credential
     */
    FAILURE("failure")
}
