/*
 * Takes the next pending credential request from the flow data, has the wallet request a
 * verifiable credential for it, stores the outcome through the shared request-id reference and
 * applies it to the flow data.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.idvaas.flow.FlowControlData
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import kotlin.jvm.internal.Ref

@Suppress("LongMethod")
suspend fun FlowManager.replyNextCredential(
    data: FlowControlData,
    verifiableCredentialRequestId: Ref.ObjectRef<String>,
): Result<FlowControlData, InternalSDKError> {
    // Reset first, so even the empty-list failure below leaves the flag false.
    data.noMissingCredentials = false

    // An empty to-do list is reported as an internal error, not a success.
    if (data.credentialsToDo.isEmpty()) {
        return Fail(
            InternalSDKError(
                errorCode = InternalSDKError.ErrorCode.InternalError,
                message = "No missing credentials to process",
            ),
        )
    }

    // Removing the first element consumes requests in list order, one per call.
    val providerRequest = data.credentialsToDo.removeAt(0)
    return credentialWalletLogic
        .requestVerifiableCredential(providerRequest)
        .suspendMapSuccessToResult(
            storeCredentialStep(verifiableCredentialRequestId, flowManager = this),
        )
        .mapSuccess(applyCredentialToFlow(flowManager = this, data))
}
