/*
 * Names one UCA property and attaches its metadata descriptor.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationProcessUcaProperty(
    val name: String,
    val meta: ValidationProcessUcaPropertyMeta
) {
    companion object
}
