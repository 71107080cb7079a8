package com.valvatia.idvaas

import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.StorageResult
import com.valvatia.credentialwallet.interfaces.StorageScope
import com.valvatia.credentialwallet.interfaces.StorageStatus

/** The host app's storage, kept in memory. */
internal class MemoryStorage : StorageInterface {
    /**
     * Keys are stored as "scope/key", so the same key under two scopes is kept as two separate
     * entries.
     */
    private val items = HashMap<String, String>()

    override fun setItemWithKeyValue(scope: StorageScope, key: String, value: String): StorageResult {
        items["$scope/$key"] = value
        return StorageResult(StorageStatus.SUCCESS)
    }

    /**
     * An absent key gives FAIL with no value, and a present key gives SUCCESS with its value.
     */
    override fun getItemWithKey(scope: StorageScope, key: String) =
        items["$scope/$key"]?.let { StorageResult(StorageStatus.SUCCESS, it) } ?: StorageResult(StorageStatus.FAIL)

    override fun removeItemWithKey(scope: StorageScope, key: String): StorageResult {
        // Removal reports SUCCESS even when nothing was stored under the key.
        items.remove("$scope/$key")
        return StorageResult(StorageStatus.SUCCESS)
    }
}

/** The host app's logger, keeping the error messages. */
internal class ErrorLog : LoggingInterface {
    val errors = mutableListOf<String>()
    override fun debug(data: Any?) {}
    override fun info(data: Any?) {}
    override fun warn(data: Any?) {}
    /**
     * Each error is recorded as data.toString(), so a null is recorded as the text "null".
     */
    override fun error(data: Any?) { errors += data.toString() }
}
