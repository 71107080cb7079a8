/*
 * Discards the Unit result of email validation and returns the captured FlowControlData unchanged.
 */
package com.valvatia.idvaas.flow

internal class FlowManagerCollectContactEmailFlowControl(private val flowControlData: FlowControlData) : (Unit) ->
FlowControlData {
  override operator fun invoke(p1: Unit): FlowControlData {
    return flowControlData
  }
}
