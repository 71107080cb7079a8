/*
 * A string key-value storage contract; set, get and remove each report a StorageResult.
 */
package com.valvatia.identity

interface DataStorage {
    fun setItem(key: String, value: String): StorageResult
    fun getItem(key: String): StorageResult
    fun removeItem(key: String): StorageResult
}
