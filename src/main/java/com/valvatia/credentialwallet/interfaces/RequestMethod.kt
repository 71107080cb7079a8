package com.valvatia.credentialwallet.interfaces

/**
 * HTTP verbs the wallet asks HttpInterface to send; str is the verb as written on the wire.
 */
enum class RequestMethod(val str: String) {
  GET("GET"),
  POST("POST"),
  PUT("PUT"),
  PATCH("PATCH"),
  DELETE("DELETE")
}
