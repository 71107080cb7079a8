/*
 * Logs a retryable internal error and runs the no internet flow. If that flow succeeds, the
 * original error is passed on; if it fails, the flow's own error replaces it. Other errors pass
 * through untouched.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Logger
import com.valvatia.idvaas.shared.util.Success

// Shows the no internet flow for retryable errors before passing the error on.
class RetryNoInternetHandler(
    private val manager: FlowManager,
) : suspend (InternalSDKError) -> InternalSDKError {
    override suspend fun invoke(e: InternalSDKError) =
        if (e.errorCode == InternalSDKError.ErrorCode.RETRYABLE_INTERNAL_ERROR) {
            Logger.error("reply() ${e.errorCode.name} ${e.message}")

            when (val result =
                manager.flowProvider.noInternetFlow.start()) {
                is Success -> e
                is Fail -> result.value
            }
        } else {
            e
        }
}
