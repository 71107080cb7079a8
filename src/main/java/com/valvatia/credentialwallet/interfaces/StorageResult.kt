/*
 * Serializable outcome of a storage call: a status plus optional data and error.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class StorageResult(
    val result: StorageStatus,
    val data: String? = "",
    val error: StorageError? = null,
)
