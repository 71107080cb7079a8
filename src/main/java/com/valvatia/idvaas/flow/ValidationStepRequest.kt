package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwalletsdk.UCAName

/**
 * Turns a flow's collected input into a ValidationStep under its UCA name.
 */
interface ValidationStepRequest {
  val name: UCAName

  val flowInputData: Any?

  fun toValidationStep(): ValidationStep
}
