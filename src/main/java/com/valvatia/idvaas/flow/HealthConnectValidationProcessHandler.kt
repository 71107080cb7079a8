/*
 * Function object that passes each validation process it receives to the manager's
 * updateValidationProcess.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess

internal class HealthConnectValidationProcessHandler(private val manager: FlowManager) :
    (ValidationProcess) -> Unit {
    override fun invoke(validationProcess: ValidationProcess) {
        manager.updateValidationProcess(validationProcess)
    }
}
