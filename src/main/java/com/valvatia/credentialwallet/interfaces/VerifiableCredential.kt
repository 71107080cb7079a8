/*
 * Holds credential data; identifier, type and version are required, all other fields may be null.
 */
package com.valvatia.credentialwallet.interfaces

data class VerifiableCredential(
  val expiry: String?,
  val id: String?,
  val identifier: String,
  val issued: String?, 
  val issuer: String?,
  val type: List<String>,
  val version: String,
  val jsonStr: String?
) {
  companion object
}
