package com.valvatia.identity

/**
 * The status of a storage operation, success or failure.
 */
enum class StorageStatus {
    /** A success */
    SUCCESS,
    /** A failure */
    FAIL
}
