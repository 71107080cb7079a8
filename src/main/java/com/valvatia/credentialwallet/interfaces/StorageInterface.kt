/*
 * Key-value storage contract split by StorageScope, where set, get and remove each report back
 * through a StorageResult.
 */
package com.valvatia.credentialwallet.interfaces

interface StorageInterface {
    fun setItemWithKeyValue(scope: StorageScope, key: String, value: String): StorageResult
    fun getItemWithKey(scope: StorageScope, key: String): StorageResult
    fun removeItemWithKey(scope: StorageScope, key: String): StorageResult
}
