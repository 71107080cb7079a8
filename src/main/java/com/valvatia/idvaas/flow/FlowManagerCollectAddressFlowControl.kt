/*
 * Ignores the ValidationProcess from address validation and returns the captured FlowControlData,
 * so the chain keeps the same flow data.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess

internal class FlowManagerCollectAddressFlowControl(private val flowControlData: FlowControlData) :
  (ValidationProcess) -> FlowControlData {
  override operator fun invoke(p1: ValidationProcess): FlowControlData {
    return flowControlData
  }
}
