/*
 * Gates a flow step on network connectivity. With internet, the flow data passes straight through
 * as Success; without it, the no-internet flow runs first.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

internal class FlowManagerCheckConnectivity(private val manager: FlowManager) :
  suspend (FlowControlData) -> Result<FlowControlData, InternalSDKError> {
  override suspend operator fun invoke(flowControlData: FlowControlData): Result<FlowControlData, InternalSDKError> {
    return if (manager.connectivityChecker.hasInternet()) {
      Success(flowControlData)
    } else {
      // The no-internet flow yields Unit, so its success is mapped back to the original
      // flowControlData to keep the step chain going.
      manager.flowProvider.noInternetFlow
        .start()
        .mapSuccess(FlowManagerCheckConnectivityFlowControl(flowControlData))
    }
  }
}
