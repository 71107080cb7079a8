/*
 * Stores the validation process returned by a step on the manager, producing Unit.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess

internal class ValidationProcessUpdater(private val manager: FlowManager) : (ValidationProcess) -> Unit {
    override fun invoke(process: ValidationProcess) {
        manager.updateValidationProcess(process)
    }
}
