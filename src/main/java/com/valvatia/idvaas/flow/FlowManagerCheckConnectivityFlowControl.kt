/*
 * Replaces a Unit result with the captured FlowControlData and returns that same instance.
 */
package com.valvatia.idvaas.flow

internal class FlowManagerCheckConnectivityFlowControl(private val flowControlData: FlowControlData) :
  (Unit) -> FlowControlData {
  override operator fun invoke(p1: Unit): FlowControlData {
    return flowControlData
  }
}
