/*
 * Launches a coroutine on the IO context that finishes credential processing and stores its Job on
 * the manager. The request id is read from a mutable reference when invoked, not when built, so it
 * can be filled later, as ResumeValidationMapper does. While the id is still null, a RESUME-step
 * internal error is returned instead.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Starts the deferred credential processing job for the known request id,
// or fails when no request id is available.
class ResumeRequestLauncher(
    private val verifiableCredentialRequestId: Ref.ObjectRef<String?>,
    private val manager: FlowManager,
    private val coroutineContextProvider: CoroutineContextProvider,
) : suspend (FlowControlData) -> Result<Unit, InternalSDKError> {
    /**
     * GlobalScope ties the job to no caller scope, so it outlives this call. Success means only
     * that the job was started.
     */
    override suspend fun invoke(data: FlowControlData): Result<Unit, InternalSDKError> =
        verifiableCredentialRequestId.element?.let { id ->
            manager.deferredCredentialProcessingJob =
                GlobalScope.launch(
                    coroutineContextProvider.io,
                    block = ResumeWalletFinalizeJob(manager, id)
                )

            Success(Unit)
        } ?: Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.InternalError,
                "verifiableCredentialRequestId is null",
                InternalSDKError.VerificationStep.RESUME
            )
        )
}
