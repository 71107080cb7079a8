/*
 * Wallet configuration in which every nullable field must still be passed explicitly, while
 * serverApi alone defaults to an empty backendId.
 */
package com.valvatia.credentialwallet.interfaces

data class CredentialWalletOptions(
    val live: Boolean?,
    val webClient: Boolean?,
    val env: Environments?,
    val apikey: String?,
    val serverApi: CredentialWalletOptionsServerApi=CredentialWalletOptionsServerApi(""),
    val enableTasks: Boolean?
) {
    companion object
}
