/*
 * Enumerates validation step statuses; str repeats each constant's name exactly.
 */
package com.valvatia.credentialwallet.interfaces

enum class ValidationStepStatus(val str: String) {
  SUCCESS("SUCCESS"),
  FAILURE("FAILURE"),
  VERIFICATION_COMPLETE("VERIFICATION_COMPLETE"),
  UNRECOVERABLE_ERROR("UNRECOVERABLE_ERROR")
}
