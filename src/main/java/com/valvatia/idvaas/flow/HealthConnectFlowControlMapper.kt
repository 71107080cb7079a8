/*
 * Function object that ignores its Unit input and returns the captured flow data.
 */
package com.valvatia.idvaas.flow

internal class HealthConnectFlowControlMapper(private val data: FlowControlData) :
    (Unit) -> FlowControlData {
    override fun invoke(unit: Unit): FlowControlData = data
}
