/*
 * Turns the Unit outcome of a finished step into the captured flow data.
 */
package com.valvatia.idvaas.flow

internal class IdentityAuthIdResultMapper(private val flowControlData: FlowControlData) : (Unit) -> FlowControlData {
    override fun invoke(unit: Unit): FlowControlData {
        return flowControlData
    }
}
