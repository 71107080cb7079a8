/*
 * Launches a background coroutine on the IO context that waits until the wallet reports the
 * verifiable credential request as issued, then signs and retrieves the credential. The resulting
 * Deferred is stored in the caller's reference so a later step can await it. The request id must
 * be present in its reference by the time the coroutine runs.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.credentialwallet.interfaces.VerifiableCredential
import com.valvatia.idvaas.flow.FlowControlData
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

internal fun FlowManager.startCredentialSignJob(
    data: FlowControlData,
    previousSignAndRetrieveCredentialJob: Ref.ObjectRef<Deferred<Result<VerifiableCredential?, InternalSDKError>>?>,
    coroutineContextProvider: CoroutineContextProvider,
    verifiableCredentialRequestId: Ref.ObjectRef<String?>,
) {
    // Any previously stored job is overwritten without being cancelled or awaited.
    previousSignAndRetrieveCredentialJob.element =
        GlobalScope.async(coroutineContextProvider.io) {
            credentialWalletLogic
                .waitForIssuedVerifiableCredentialRequestStatus(
                    requestId = verifiableCredentialRequestId.element
                        ?: throw UninitializedPropertyAccessException(
                            "lateinit property verifiableCredentialRequestId has not been initialized",
                        ),
                )
                .suspendMapSuccessToResult {
                    // Runs only after the status wait succeeds; a failed wait becomes the job's
                    // result, and the id is read again here.
                    credentialWalletLogic.signAndRetrieveCredential(
                        verifiableCredentialRequestId.element
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property verifiableCredentialRequestId has not been initialized",
                            ),
                    )
                }
        }
}
