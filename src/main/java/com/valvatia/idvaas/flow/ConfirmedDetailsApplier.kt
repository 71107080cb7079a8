/*
 * Stores the given confirmed details on the shared flow data and returns that same mutated
 * instance.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.confirm.ConfirmDetail

internal class ConfirmedDetailsApplier(private val flowControlData: FlowControlData): (List<ConfirmDetail>) -> FlowControlData {
    override fun invoke(it: List<ConfirmDetail>): FlowControlData {
        flowControlData.confirmedDetails = it
        return flowControlData
    }
}
