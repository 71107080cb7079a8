/*
 * Implements AWSDownloader with no network access and returns Success("base64") at once for any
 * URL.
 */
package com.valvatia.aws

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

class DemoAWSDownloader: AWSDownloader {
    override suspend fun downloadWithRetries(preSignedUrl: String): Result<String, InternalSDKError> {
        return Success("base64")
    }
}
