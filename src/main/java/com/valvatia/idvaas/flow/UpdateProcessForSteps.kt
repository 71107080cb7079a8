/*
 * Stores the ValidationProcess on the manager and passes the same object on, wrapped in Success,
 * so it can serve in a Result chain.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

internal class UpdateProcessForSteps(private val manager: FlowManager) :
    (ValidationProcess) -> Result<ValidationProcess, InternalSDKError> {

    override fun invoke(validationProcess: ValidationProcess):
            Result<ValidationProcess, InternalSDKError> {

        manager.updateValidationProcess(validationProcess)

        // This step has no Fail path of its own, and exceptions from updateValidationProcess are
        // not caught.
        return Success(validationProcess)
    }

}
