package com.valvatia.identity

/**
 * Contains the result of the storage operation, with a data string and an optional error.
 * @property result The result of the request, success or failure.
 * @property data A data string returned by the request, empty by default.
 * @property error The error of the request, if any.
 */
class StorageResult(val result: StorageStatus, val data: String = "", val error: StorageError? = null)
