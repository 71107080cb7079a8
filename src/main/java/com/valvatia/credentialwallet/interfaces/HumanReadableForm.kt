/*
 * Pairs a key with its values text. The empty companion lets extension functions attach to it.
 */
package com.valvatia.credentialwallet.interfaces

data class HumanReadableForm(
    val key: String,
    val values: String
) {
    companion object
}
