package com.valvatia.credentialwallet.interfaces

/**
 * Reference to the scope request a resolved IDV belongs to.
 */
data class ScopeRequestReference(
  val id: String
)
