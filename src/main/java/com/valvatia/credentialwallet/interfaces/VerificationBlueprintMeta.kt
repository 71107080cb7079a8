/*
 * Describes a validator by identifier and description, with steps and requiredUCAs as string
 * lists.
 */
package com.valvatia.credentialwallet.interfaces

data class VerificationBlueprintMeta(
  val validatorIdentifier: String,
  val description: String,
  val steps: List<String>,
  val requiredUCAs: List<String>,  
) {
  companion object
}
