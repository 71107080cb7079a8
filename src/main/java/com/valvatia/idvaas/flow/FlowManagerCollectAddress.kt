/*
 * Starts the address flow and submits the collected address for validation. On success, it returns
 * the original flow data instead of the validation output.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class FlowManagerCollectAddress(private val manager: FlowManager) :
  suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
  override suspend operator fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {
    // The ValidationProcess produced by validation is dropped, and the captured flowControlData is
    // returned in its place.
    return manager.flowProvider.addressFlow
      .start()
      .suspendMapSuccessToResult(FlowManagerCollectAddressValidation(manager))
      .mapSuccess(FlowManagerCollectAddressFlowControl(flowControlData))
  }
}
