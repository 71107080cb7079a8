/*
 * Replaces a Unit result with the captured FlowControlData and returns the same instance.
 */
package com.valvatia.idvaas.flow

internal class FlowManagerCollectDocumentFlowControl(private val flowControlData: FlowControlData) :
  (Unit) -> FlowControlData {
  override operator fun invoke(p1: Unit): FlowControlData {
    return flowControlData
  }
}
