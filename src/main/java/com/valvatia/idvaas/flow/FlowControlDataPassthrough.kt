/*
 * Ignores its Unit input and returns the FlowControlData it was built with.
 */
package com.valvatia.idvaas.flow

class FlowControlDataPassthrough(
    private val flowControlData: FlowControlData,
) : (Unit) -> FlowControlData {

    override fun invoke(it: Unit): FlowControlData = flowControlData
}
