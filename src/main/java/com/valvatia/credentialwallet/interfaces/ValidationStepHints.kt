/*
 * Holds an optional evidence name and evidence hash for a validation step.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationStepHints (
  val evidenceName: String?,
  val evidenceHash: String?,
) {
  companion object
}
