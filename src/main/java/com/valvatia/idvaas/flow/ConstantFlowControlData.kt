/*
 * Adapts one fixed FlowControlData into a function of ValidationProcess.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess

internal class ConstantFlowControlData(private val flowControlData: FlowControlData) :
    Function1<ValidationProcess, FlowControlData> {

    /**
     * The process is ignored, and every call returns the same stored instance.
     */
    override operator fun invoke(p1: ValidationProcess): FlowControlData {
        return flowControlData
    }
}
