package com.valvatia.credentialwallet.interfaces

/**
 * One named value held by a UCA.
 */
data class ValidationProcessUcaValue(
  val name: String,
  val value: String
)
