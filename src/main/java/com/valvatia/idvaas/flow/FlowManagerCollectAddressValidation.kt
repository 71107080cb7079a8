/*
 * Turns a collected Address into an AddressStepRequest validation step and runs it through the
 * manager's executeValidationSteps, returning that call's result.
 */
package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationProcess
import com.valvatia.idvaas.flow.address.Address
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class FlowManagerCollectAddressValidation(private val manager: FlowManager) :
  suspend (Address) -> Result<ValidationProcess, InternalSDKError> {
  override suspend operator fun invoke(address: Address): Result<ValidationProcess, InternalSDKError> {
    // Exactly one step is sent, wrapped in a list to match the executeValidationSteps parameter.
    return manager.executeValidationSteps(
      listOf(
        AddressStepRequest(address).toValidationStep()
      )
    )
  }
}
