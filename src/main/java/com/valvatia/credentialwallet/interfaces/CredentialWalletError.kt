/*
 * Error record carrying a name, a key and an optional message and context list; retryable is
 * nullable but defaults to true when omitted.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialWalletError(
    val name: String,
    val errorKey: String,
    val message: String?,
    val errorContext: List<String>?,
    val retryable: Boolean? = true,
) {
    companion object

}
