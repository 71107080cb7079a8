/*
 * Wraps one credential, which may be null.
 */
package com.valvatia.credentialwalletsdk

data class VerifiableData(
    val credential: ResponseCredential?
)
