/*
 * Serializable response to a DSR validation that holds only a status string.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class ValidateDsrResponse(
    val status: String,
) {
    companion object
}
