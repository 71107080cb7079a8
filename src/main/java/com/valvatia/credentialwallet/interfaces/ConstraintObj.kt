package com.valvatia.credentialwallet.interfaces

/**
 * A credential constraint of a scope request, named by its credential identifier.
 */
data class ConstraintObj(
  val identifier: String
) {
  companion object
}
