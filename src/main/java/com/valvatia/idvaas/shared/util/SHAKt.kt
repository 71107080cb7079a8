/*
 * Computes SHA-256 digests and renders bytes as lowercase hex.
 */
package com.valvatia.idvaas.shared.util

import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String?.toSHA256(): String? {
    // Null input yields null, and either caught exception also ends in null.
    this ?: return null
    try {
        // Text is encoded as ISO-8859-1 before hashing, so the digest depends on that byte form,
        // not on UTF-8.
        val bytes = this.toByteArray(charset("iso-8859-1"))
        val md = MessageDigest.getInstance("SHA-256")
        md.update(bytes, 0, bytes.size)
        val digest = md.digest()
        return digest.toHexString()
    } catch (e: NoSuchAlgorithmException) {

    } catch (e: UnsupportedEncodingException) {
    }

    return null
}

/**
 * Any exception is printed and yields an empty string instead of a hash.
 */
fun ByteArray.toSHA256(): String =
    try {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.digest(this).toHexString()
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }

// Each byte is read as unsigned and written as two lowercase hex digits
@OptIn(ExperimentalUnsignedTypes::class)
fun ByteArray.toHexString(): String = this.asUByteArray().joinToString(separator = "") {
    // E.g. byte -1 becomes 255 and prints "ff"; byte 10 prints "a" and is padded to "0a".
    it.toString(16).padStart(2, '0')
}
