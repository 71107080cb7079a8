/*
 * Describes the calling client; CredentialWallet.initialize takes it as clientInfo.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialWalletClientInfo(
    val clientPlatform: String,
    val clientVersionNumber: String,
    val deviceFingerprint: String
) {
    companion object
}
