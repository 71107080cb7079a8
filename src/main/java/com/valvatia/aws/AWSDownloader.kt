/*
 * Declares a suspending download that returns a string or an InternalSDKError, plus the retry
 * count and delays its implementations use.
 */
package com.valvatia.aws

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface AWSDownloader {
    suspend fun downloadWithRetries(preSignedUrl: String): Result<String, InternalSDKError>
}

internal const val MAX_RETRIES = 3
internal const val POLL_DELAY = 800L
internal const val INITIAL_DELAY = 0L
