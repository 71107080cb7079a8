/*
 * Enumerates encryption algorithms; str holds each constant's name as text.
 */
package com.valvatia.credentialwallet.interfaces

enum class EncryptAlgorithm(val str: String) {
  AES("AES")
}
