/*
 * Either collects or validates the contact email. If flowControlData holds no email, the email
 * flow runs and its result is written into the shared flowControlData. Otherwise, the stored email
 * is validated against the manager's current process.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

internal class FlowManagerCollectContactEmail(private val manager: FlowManager) :
  suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
  override suspend operator fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {
    if (flowControlData.email.isEmpty()) {
      val emailFlow = manager.flowProvider.emailFlow
      // The flow receives the UCA name to collect under the ucaNameKey argument.
      val arguments = mapOf("ucaNameKey" to UCAName.ContactEmail.value)
      val result = emailFlow.start(arguments)
      return result.mapSuccess(FlowManagerCollectContactEmailSetEmail(flowControlData))
    }

    // Validation needs manager.processId. When it is null, the let block is skipped and the elvis
    // returns a Fail with InternalError for the EMAIL step.
    return manager.processId?.let { processId ->
      val request = EmailStepRequest(UCAName.ContactEmail, flowControlData.email)
      val step = request.toValidationStep()
      val existingFlowResponse = manager.credentialWalletLogic.executeValidationStep(processId, step)
      // handleValidatedResponse is called with the manager as receiver, which with(manager)
      // supplies.
      with(manager) { existingFlowResponse.handleValidatedResponse(request) }
    }?.mapSuccess(FlowManagerCollectContactEmailFlowControl(flowControlData))
      ?: Fail(
        InternalSDKError(
          InternalSDKError.ErrorCode.InternalError,
          "validationIdentifier is missing",
          InternalSDKError.VerificationStep.EMAIL
        )
      )
  }
}
