package com.valvatia.credentialwallet.interfaces

/**
 * One named parameter of a UCA, e.g. clientHints or manualReview.
 */
data class ValidationProcessUcaParameters(
  val name: String,
  val value: String
)
