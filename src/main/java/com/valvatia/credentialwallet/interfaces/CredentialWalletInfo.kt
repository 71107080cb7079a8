/*
 * Immutable snapshot of wallet state: an initialization flag plus the client and SDK version
 * strings.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialWalletInfo(
    val isInitialized: Boolean,
    val clientVersion: String,
    val sdkVersion: String
) {
    companion object
}
