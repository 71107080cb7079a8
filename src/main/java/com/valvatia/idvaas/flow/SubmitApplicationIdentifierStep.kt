/*
 * Wraps an application ID request in a suspending step that converts it to a validation step and
 * runs it through the manager, returning the updated validation process or an error.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class SubmitApplicationIdentifierStep(private val manager: FlowManager, private val request: ApplicationIdRequest) :
    suspend (Unit) -> Result<ValidationProcess, InternalSDKError> {
    override suspend fun invoke(unit: Unit): Result<ValidationProcess, InternalSDKError> {
        return manager.executeValidationStep(request.toValidationStep())
    }
}
