package com.valvatia.idvaas.flow.liveness

import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse
import com.valvatia.credentialwallet.interfaces.VerifiableCredentialRequest
import com.valvatia.idvaas.flow.FlowControlData
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlin.jvm.internal.Ref

/**
 * Keeps the id of the credential request just made, so the sign job can wait for it, and opens
 * the interactive validation of the request's process.
 */
internal fun storeCredentialStep(
    verifiableCredentialRequestId: Ref.ObjectRef<String>,
    flowManager: FlowManager,
): suspend (VerifiableCredentialRequest) -> Result<ValidationProcessResponse, InternalSDKError> = { request ->
    verifiableCredentialRequestId.element = request.id
    flowManager.credentialWalletLogic.initializeInteractiveValidation(request.processId)
}

/**
 * Makes the opened validation process the current one, so the interactive steps that follow run
 * against it, and records its credential request in the flow data.
 */
internal fun applyCredentialToFlow(
    flowManager: FlowManager,
    data: FlowControlData,
): (ValidationProcessResponse) -> FlowControlData = { response ->
    flowManager.updateValidationProcess(response)
    flowManager.processId = response.process.id
    data.credentialRequestIds.add(response.credentialRequestId)
    data
}
