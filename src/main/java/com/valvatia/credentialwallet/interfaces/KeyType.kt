/*
 * Enumerates key types; str holds each constant's name as the same text.
 */
package com.valvatia.credentialwallet.interfaces

enum class KeyType(val str: String) {
  SECP256K1("SECP256K1")
}
