/*
 * Contract for generating an account key pair and turning it into a signed token for an audience
 * at a given issue time.
 */
package com.valvatia.wallet.account.token.factory

import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException

interface AccountTokenFactory {
    fun createAccountKeys(): AccountKeys

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun createToken(keys: AccountKeys, audience: String, issuedAtUnixTimestamp: Long): String
}
