/*
 * Resolves a pending scope request by chaining three suspending steps onto a Success(Unit) seed
 * with suspendMapSuccessToResult. First the manager handles pending credential requests, using the
 * coroutine context, email, optional job and soft-close callback given at construction. Then it
 * waits for any deferred credential processing. Last it handles missing credentials for the
 * request.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlinx.coroutines.Job

internal class ReplyResolution(
    private val manager: FlowManager,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val email: String,
    private val enrollmentOrAuthenticationJob: Job?,
    private val onSoftCloseIgnite: SoftCloseIgniteCallback?,
) : suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
    override suspend fun invoke(data: FlowControlData): Result<FlowControlData, InternalSDKError> {
        val scopeRequest = data.unresolvedScopeRequest
        // A missing scope request fails with an internal error before any manager call is made.
        return if (scopeRequest == null) {
            Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    message = "unresolvedScopeRequest is null",
                ),
            )
        } else {
            Success<Unit, InternalSDKError>(Unit)
                .suspendMapSuccessToResult {
                    manager.handlePendingCredentialRequests(
                        coroutineContextProvider,
                        data,
                        email,
                        enrollmentOrAuthenticationJob,
                        onSoftCloseIgnite,
                    )
                }
                .suspendMapSuccessToResult {
                    // Wait for any deferred credential processing before continuing.
                    manager.deferredCredentialProcessingJob?.join()
                    // If no deferred job is set, the null-safe call skips the wait and this step
                    // succeeds at once.
                    Success(Unit)
                }
                .suspendMapSuccessToResult {
                    // This uses the non-null scopeRequest captured before the null check rather
                    // than reading the data again.
                    manager.handleMissingCredentials(data, scopeRequest)
                }
        }
    }
}
