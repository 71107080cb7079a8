/*
 * Ignores the validation process it is given and returns the FlowControlData passed in at
 * construction, for use as a success mapper.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess

 internal class FlowControlProvider(private val flowControlData: FlowControlData) : (ValidationProcess) -> FlowControlData {
    override fun invoke(p1: ValidationProcess): FlowControlData = flowControlData
}
