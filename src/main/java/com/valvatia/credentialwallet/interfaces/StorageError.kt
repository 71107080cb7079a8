/*
 * Serializable error detail made of a code and a message.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class StorageError(
    val code: String,
    val message: String
)
