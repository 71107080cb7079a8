/*
 * Computes MD5 digests as 32-character lowercase hex strings, either of a byte array or of a file
 * read in 8192-byte chunks, and compares a file's digest with an expected value. checkMD5
 * delegates to the file overload and treats its null result as a mismatch. The S3-style variant
 * digests the file in parts of at least 5242880 bytes, then digests the joined part digests and
 * appends the part count. File errors are logged through Timber and returned as null rather than
 * thrown.
 */
package com.valvatia.idvaas.shared.util

import android.text.TextUtils
import timber.log.Timber
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object MD5 {
    fun calculateMD5(byteArray: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(byteArray)
        val messageDigest: ByteArray = digest.digest()

        // BigInteger(1, ...) reads the digest as a non-negative number, and its hex form drops
        // leading zeros, so the loop pads back to 32 digits; e.g. a digest starting with byte 0x0a
        // gives 31 digits and gets one '0' prepended.
        val number = BigInteger(1, messageDigest)
        var md5 = number.toString(16)

        while (md5.length < 32)
            md5 = "0$md5"

        return md5
    }

    /**
     * Checks whether the MD5 digest of the given file matches the expected value, ignoring case.
     *
     * @param md5 Expected MD5 digest as a hex string
     * @param updateFile File to check
     * @return true if the digests match
     */
    @Throws(IOException::class)
    fun checkMD5(md5: String, updateFile: File?): Boolean {
        var calculatedDigest: String? = ""
        // An empty expected value or a null file returns false before any I/O happens.
        if (!TextUtils.isEmpty(md5) && null != updateFile) {
            calculatedDigest = calculateMD5(updateFile)
        } else {
            Timber.e("MD5 string empty or updateFile null")
            return false
        }
        // The comparison ignores case, so an uppercase expected digest still matches the lowercase
        // output.
        return if (null == calculatedDigest) {
            Timber.e("calculatedDigest null")
            false
        } else calculatedDigest.equals(md5, ignoreCase = true)
    }

    /**
     * Calculates the MD5 digest of a file and returns it as a 32 character hex string.
     *
     * @param updateFile File to digest
     * @return MD5 digest, or null on failure
     */
    @Throws(IOException::class)
    fun calculateMD5(updateFile: File): String? {
        val digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            Timber.e(e, "Exception while getting digest")
            return null
        }

        val `is`: InputStream = try {
            FileInputStream(updateFile)
        } catch (e: FileNotFoundException) {
            Timber.e(e, "Exception while getting FileInputStream")
            return null
        }

        val buffer = ByteArray(8192)
        // This first read sits outside the try, so an IOException from it reaches the caller, as
        // @Throws declares.
        var read = `is`.read(buffer)

        try {
            // A read of 0 or -1 ends the loop, and -1 marks end of file.
            while (read > 0) {
                digest.update(buffer, 0, read)
                read = `is`.read(buffer)
            }
            val md5sum = digest.digest()
            val bigInt = BigInteger(1, md5sum)
            var output = bigInt.toString(16)
            // Left-pads with spaces to width 32 and turns them into zeros, the same effect as the
            // loop in the byte-array overload.
            output = String.format("%32s", output).replace(' ', '0')
            return output
        } catch (e: IOException) {
            Timber.e(e, "Unable to process file for MD5")
            return null
        } finally {
            // Runs on both the success and failure paths; a close error is only logged and does
            // not change the returned value.
            try {
                `is`.close()
            } catch (e: IOException) {
                Timber.e(e, "Exception on closing MD5 input stream")
            }

        }
    }

    /*
     * calculates the md5 of the file the same way amazon s3 does
     */
    fun calculateAWSMD5(updateFile: File): String? {
        val digest: MessageDigest
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            Timber.e(e, "Exception while getting digest")
            return null
        }

        val `is`: InputStream
        try {
            `is` = FileInputStream(updateFile)
        } catch (e: FileNotFoundException) {
            Timber.e(e, "Exception while getting FileInputStream")
            return null
        }

        val md5sum: ByteArray
        // partsOut collects each part's 16-byte digest in file order, and md5sum_size counts the
        // parts.
        val partsOut = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        try {
            var read = `is`.read(buffer)
            var partSize = 0
            var md5sum_size = 0
            while (read > 0) {
                partSize += read
                digest.update(buffer, 0, read)

                // 5 MB = 5242880
                if (partSize >= 5242880) {
                    // With full 8192-byte reads a part closes after exactly 640 reads; a shorter
                    // read can let a part run slightly past the threshold.
                    md5sum_size++
                    partsOut.write(digest.digest())
                    // Each part gets an independent digest, and partSize restarts from zero for
                    // the next one.
                    digest.reset()
                    partSize = 0
                }
                read = `is`.read(buffer)
            }

            // Leftover bytes form a final, smaller part; a file whose size is an exact multiple of
            // the threshold gets no extra part.
            if (partSize > 0) {
                md5sum_size++
                partsOut.write(digest.digest())
            }

            // A single part keeps its own digest; e.g. a 12,000,000-byte file makes parts of
            // 5242880, 5242880 and 1514240 bytes, so the three digests are hashed again and "-3"
            // is appended. An empty file leaves zero parts and falls into the else branch, which
            // digests an empty array with no suffix.
            if (md5sum_size == 1) {
                md5sum = partsOut.toByteArray()
            } else {
                digest.reset()
                digest.update(partsOut.toByteArray())
                md5sum = digest.digest()
            }

            val bigInt = BigInteger(1, md5sum)
            var output = bigInt.toString(16)
            output = String.format("%32s", output).replace(' ', '0')
            // The "-N" suffix appears only for two or more parts.
            if (md5sum_size > 1) {
                output += "-$md5sum_size"
            }

            Timber.d("The calculated MD5 for $updateFile is $output")
            return output
        } catch (e: IOException) {
            Timber.e(e, "Unable to process file for MD5")
            return null
        } finally {
            try {
                `is`.close()
            } catch (e: IOException) {
                Timber.e(e, "Exception on closing MD5 input stream")
            }

        }
    }
}
