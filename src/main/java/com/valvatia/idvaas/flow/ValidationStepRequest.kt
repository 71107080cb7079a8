package com.valvatia.idvaas.flow

import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwalletsdk.UCAName

/**
 * The input a flow collected for a step; any value, as the interface's flowInputData allows.
 */
typealias ValidationStepInputData = Any

/**
 * Turns a flow's collected input into a ValidationStep under its UCA name.
 */
interface ValidationStepRequest {
  val name: UCAName

  val flowInputData: Any?

  fun toValidationStep(): ValidationStep
}
