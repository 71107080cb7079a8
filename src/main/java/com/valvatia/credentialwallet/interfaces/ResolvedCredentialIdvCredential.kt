package com.valvatia.credentialwallet.interfaces

/**
 * The credential identifier an IDV resolved for.
 */
data class ResolvedCredentialIdvCredential(
  val identifier: String
) {
  companion object
}
