package com.valvatia.credentialwallet.interfaces

/**
 * One named value submitted in a ValidationStep.
 */
data class ValidationStepPropertyValue(
  val name: String,
  val value: String
) {
  companion object
}
