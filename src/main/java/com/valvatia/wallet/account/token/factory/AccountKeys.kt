/*
 * Holds an RSA key pair and converts it to and from PEM text. The string constructor strips the
 * PEM header, footer and CRLF breaks, Base64-decodes the body, and rebuilds the keys through an
 * RSA KeyFactory. The PEM getters go the other way: they re-encode each key as X.509 (public) or
 * PKCS#8 (private) bytes and wrap the Base64 text in 64-character lines. Equality and hashing
 * depend only on the two keys.
 */
package com.valvatia.wallet.account.token.factory

import android.util.Base64
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

class AccountKeys(val privateKey: PrivateKey, val publicKey: PublicKey) {

    /**
     * Named arguments are evaluated in the order written, so the public PEM is parsed first and a
     * bad public key throws before the private one is read. Each PEM must carry the matching
     * PUBLIC or PRIVATE label, or its header text stays in the body handed to the decoder.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    constructor(publicKeyAsPem: String, privateKeyAsPem: String) : this(
        publicKey = publicKeyFromData(keyDataFromPem(publicKeyAsPem, publicHeaderKey)),
        privateKey = privateKeyFromData(keyDataFromPem(privateKeyAsPem, privateHeaderKey))
    )

    /**
     * The result is a block starting with "-----BEGIN PUBLIC KEY-----". JwtAccountTokenFactory
     * places this text in the token subject.
     */
    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPublicKeyAsPem(): String {
        return keyAsPem(publicKeyData(), publicHeaderKey)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun getPrivateKeyAsPem(): String {
        return keyAsPem(privateKeyData(), privateHeaderKey)
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun privateKeyData(): ByteArray {
        // The RSA factory re-derives the PKCS#8 encoding from the key. A key it cannot express in
        // that spec raises InvalidKeySpecException.
        val factory = KeyFactory.getInstance(rsa)
        val spec = factory.getKeySpec(privateKey, PKCS8EncodedKeySpec::class.java)
        return spec.encoded
    }

    @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun publicKeyData(): ByteArray {
        // The encoding here is the X.509 form, the same one publicKeyFromData parses, so PEM
        // output can be read back by the string constructor.
        val factory = KeyFactory.getInstance(rsa)
        val spec = factory.getKeySpec(publicKey, X509EncodedKeySpec::class.java)
        return spec.encoded
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // After the class check above, this cast cannot fail.
        other as AccountKeys

        if (privateKey != other.privateKey) return false
        if (publicKey != other.publicKey) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the two key hashes with the usual 31 multiplier, over the same two fields that
        // equals compares.
        var result = privateKey.hashCode()
        result = 31 * result + publicKey.hashCode()
        return result
    }

    private companion object {
        const val rsa = "RSA"
        const val privateHeaderKey = "PRIVATE"
        const val publicHeaderKey = "PUBLIC"
        const val pemFormatLineLength = 64
        const val lineBreak = "\r\n"
        const val pemKeyHeaderFormat = "-----BEGIN %s KEY-----"
        const val pemKeyFooterFormat = "-----END %s KEY-----"

        /**
         * NO_WRAP yields one unbroken Base64 line, so the loop below slices it. For example, a
         * 100-character encoding becomes a 64-character line and a 36-character line, each ending
         * in CRLF, between header and footer lines that also end in CRLF.
         */
        private fun keyAsPem(keyData: ByteArray, headerKey: String) : String {
            val base64EncodedKey = Base64.encodeToString(keyData, Base64.NO_WRAP)

            val builder = StringBuilder()

            builder.append(String.format(pemKeyHeaderFormat, headerKey)).append(lineBreak)

            // Split the encoded key into lines of the PEM line length
            var i = 0
            while (i < base64EncodedKey.length) {
                // Math.min clamps the last slice so substring never runs past the end when the
                // length is not a multiple of 64.
                val line = base64EncodedKey.substring(i, Math.min(base64EncodedKey.length, i + pemFormatLineLength))
                builder.append(String.format("%s%s", line, lineBreak))
                i += pemFormatLineLength
            }

            builder.append(String.format(pemKeyFooterFormat, headerKey)).append(lineBreak)

            return builder.toString()
        }

        private fun keyDataFromPem(key: String, headerKey: String): ByteArray {
            val keyHeader = String.format(pemKeyHeaderFormat, headerKey)
            val keyFooter = String.format(pemKeyFooterFormat, headerKey)
            // Only the exact header and footer for this label and CRLF pairs are removed.
            // Everything else is passed to the decoder as is.
            val keyBody = key
                .replace(keyHeader, "")
                .replace(keyFooter, "")
                .replace(lineBreak, "")

            return Base64.decode(keyBody, Base64.NO_WRAP)
        }

        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        private fun privateKeyFromData(keyData: ByteArray): PrivateKey {
            val keySpec = PKCS8EncodedKeySpec(keyData)
            // A new KeyFactory is fetched on each call, so nothing is cached between conversions.
            return KeyFactory.getInstance(rsa).generatePrivate(keySpec)
        }

        @Throws(NoSuchAlgorithmException::class, InvalidKeySpecException::class)
        private fun publicKeyFromData(keyData: ByteArray): PublicKey {
            val keySpec = X509EncodedKeySpec(keyData)
            return KeyFactory.getInstance(rsa).generatePublic(keySpec)
        }
    }
}
