/*
 * Creates account key pairs and signed account tokens through an AccountTokenFactory. Callers pass
 * the key pair back as two strings, which are rebuilt into AccountKeys before the factory creates
 * the token.
 */
package com.valvatia.wallet.account.token

import com.valvatia.wallet.account.token.factory.AccountKeys
import com.valvatia.wallet.account.token.factory.AccountTokenFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException

class WalletAccountToken(
    private val tokenFactory: AccountTokenFactory
) {

    fun createAccountKeyPair(): AccountKeys {
        return tokenFactory.createAccountKeys()
    }

    /**
     * The factory's algorithm and key-spec exceptions are not caught here; they reach the caller.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun createAccountToken(
        accountPublicKey: String,
        accountPrivateKey: String,
        audience: String,
        issuedAtUnixTimestamp: Long
    ): String {
        val accountKeys = AccountKeys(accountPublicKey, accountPrivateKey)
        return tokenFactory.createToken(accountKeys, audience, issuedAtUnixTimestamp)
    }

}
