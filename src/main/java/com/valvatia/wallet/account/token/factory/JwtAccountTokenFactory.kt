/*
 * Implements AccountTokenFactory with RS256. It generates RSA pairs through jjwt's Keys and builds
 * a signed JWT whose subject is the public key in PEM form, so the token carries the key matching
 * its signature.
 */
package com.valvatia.wallet.account.token.factory

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class JwtAccountTokenFactory : AccountTokenFactory {

    override fun createAccountKeys(): AccountKeys {
        val keyPair = Keys.keyPairFor(SignatureAlgorithm.RS256)
        return AccountKeys(keyPair.private, keyPair.public)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    override fun createToken(keys: AccountKeys, audience: String, issuedAtUnixTimestamp: Long): String {
        // The timestamp is read as seconds and turned into milliseconds: 100 becomes 100000 ms,
        // and the expiry set below is 20 minutes later, at 1300 s.
        val issuedAt = Date(issuedAtUnixTimestamp * 1000)
        val expiryCal = Calendar.getInstance()
        expiryCal.timeZone = TimeZone.getTimeZone("UTC")
        expiryCal.time = issuedAt
        expiryCal.add(Calendar.MINUTE, 20)
        return Jwts.builder()
            .setHeaderParam("typ", "JWT")
            .setSubject(keys.getPublicKeyAsPem())
            .setAudience(audience)
            .setExpiration(expiryCal.time)
            .setIssuedAt(issuedAt)
            .setIssuer("self")
            .signWith(keys.privateKey, SignatureAlgorithm.RS256)
            .compact()
    }
}
