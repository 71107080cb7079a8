/*
 * Single-field wrapper holding the backend identifier that CredentialWalletOptions carries as its
 * server API setting.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialWalletOptionsServerApi(
    val backendId: String
) {
    companion object
}
