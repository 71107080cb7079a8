/*
 * Downloads a file from a pre-signed URL with OkHttp and returns its body as Base64 text with no
 * line breaks, retrying when an attempt fails. downloadWithRetries calls downloadImage up to
 * MAX_RETRIES times with a pause between attempts. It returns the first Success, or the last Fail
 * once the attempts run out. downloadImage turns an HTTP error status, a missing body or an
 * IOException into a NetworkError Fail.
 */
package com.valvatia.aws

import android.util.Base64
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.shared.util.getOkHttpClientBuilder
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlinx.coroutines.delay
import okhttp3.Request
import timber.log.Timber

class AWSDownloaderImplementation: AWSDownloader {
    override suspend fun downloadWithRetries(preSignedUrl: String): Result<String, InternalSDKError> {
        var retries = 0
        while (retries < MAX_RETRIES) {
            when (val result = downloadImage(preSignedUrl)) {
                is Success -> return result
                is Fail -> {
                    retries++
                    if (retries < MAX_RETRIES) {
                        // retries is at least 1 here and INITIAL_DELAY.toInt() is 0, so every
                        // pause is POLL_DELAY. With 3 attempts the sequence is: fail, wait 800 ms,
                        // fail, wait 800 ms, fail, then return that third Fail.
                        delay(if (retries == INITIAL_DELAY.toInt()) INITIAL_DELAY else POLL_DELAY)
                    } else {
                        return result
                    }
                }
            }
        }
        // This line runs only if MAX_RETRIES is zero or less, because otherwise the loop always
        // returns from inside.
        return Fail(
            InternalSDKError(
                ErrorCode.NetworkError,
                "Error Downloading user image (Polling Timeout)"
            )
        )
    }

    private fun downloadImage(preSignedUrl: String): Result<String, InternalSDKError> {
        return try {
            // A client is built on every attempt, and the call runs synchronously on the caller's
            // thread; use closes the response on every path.
            getOkHttpClientBuilder().build().newCall(Request.Builder().url(preSignedUrl).build())
                .execute().use {
                    // it.message is the HTTP status message, not the response body.
                    if (!it.isSuccessful) {
                        Fail(
                            InternalSDKError(
                                ErrorCode.NetworkError,
                                "Error Downloading user image: ${it.message}"
                            )
                        )
                    } else {
                        Success(
                            Base64.encodeToString(
                                it.body?.byteStream()?.use { s ->
                                    ByteArrayOutputStream().use { bo ->
                                        s.copyTo(bo)
                                        bo.toByteArray()
                                    }
                                } ?: run {
                                    Timber.d("empty body")
                                    // This return exits downloadImage itself, so a missing body
                                    // yields a Fail and nothing is encoded.
                                    return Fail(
                                        InternalSDKError(
                                            ErrorCode.NetworkError,
                                            "Error Downloading user image",
                                        )
                                    )
                                }, Base64.NO_WRAP
                            )
                        )

                    }

                }
        } catch (ex: IOException) {
            // Only IOException is caught, so any other exception propagates out of
            // downloadWithRetries.
            Fail(
                InternalSDKError(
                    ErrorCode.NetworkError,
                    "Error Downloading user image: ${ex.message}"
                )
            )
        }

    }
}
