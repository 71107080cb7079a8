/*
 * Property metadata: a required flag, the property name and a type given as a string.
 */
package com.valvatia.credentialwallet.interfaces

data class ValidationProcessUcaPropertyMeta(
    val required: Boolean,
    val propertyName: String,
    val type: String
) {
    companion object
}
