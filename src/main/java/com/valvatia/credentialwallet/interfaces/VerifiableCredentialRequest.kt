/*
 * Holds a credential request's fields; only statusCheckUrl and processId may be null.
 */
package com.valvatia.credentialwallet.interfaces

data class VerifiableCredentialRequest(
  val id: String,
  val type: String,
  val credentialItem: String,
  val idv: String,
  val status: String,
  val statusCheckUrl: String?,
  val processId: String? 
) {
  companion object
}
