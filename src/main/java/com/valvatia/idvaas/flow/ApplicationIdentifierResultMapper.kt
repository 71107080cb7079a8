/*
 * Maps a completed application-identifier validation step to the flow data fixed at construction,
 * ignoring the process.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess

internal class ApplicationIdentifierResultMapper(private val flowControlData: FlowControlData) : (ValidationProcess) -> FlowControlData {
    override fun invoke(process: ValidationProcess): FlowControlData {
        return flowControlData
    }
}
