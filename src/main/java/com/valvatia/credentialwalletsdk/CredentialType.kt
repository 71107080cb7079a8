package com.valvatia.credentialwalletsdk

/**
 * Credential identifiers, matched exactly as written.
 */
enum class CredentialType(val value: String) {
    Document("credential-cvc:IdDocument-v1")
}
