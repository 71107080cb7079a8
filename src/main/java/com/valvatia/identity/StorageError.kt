package com.valvatia.identity

/**
 * The error of a failed storage operation: a code and a message.
 */
data class StorageError(
    val code: String,
    val message: String
)
