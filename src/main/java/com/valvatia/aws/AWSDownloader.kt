package com.valvatia.aws

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface AWSDownloader {
    /**
     * Implementations return the downloaded content as a string, or an InternalSDKError.
     */
    suspend fun downloadWithRetries(preSignedUrl: String): Result<String, InternalSDKError>
}
