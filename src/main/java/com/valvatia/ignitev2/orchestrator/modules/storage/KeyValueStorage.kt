/*
 * Keeps string values in the app's default shared preferences and serves as both a verification
 * store module and the identity library's data storage. Its module lifecycle hooks do nothing.
 */
package com.valvatia.ignitev2.orchestrator.modules.storage

import android.content.Context
import android.preference.PreferenceManager

import com.valvatia.identity.DataStorage
import com.valvatia.identity.StorageResult
import com.valvatia.identity.StorageStatus
import com.valvatia.ignitev2.orchestrator.modules.ModuleEvent

class KeyValueStorage(private val context: Context): VerificationStore, DataStorage {
    override fun initialize() {}
    override fun onEvent(event: ModuleEvent) {}

    override fun getItem(key: String): StorageResult {
        val value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
        // A missing key returns an empty string with SUCCESS, so callers see it the same as a
        // stored empty value.
        return StorageResult(StorageStatus.SUCCESS, value ?: "")
    }

    override fun removeItem(key: String): StorageResult {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply()
        return StorageResult(StorageStatus.SUCCESS)
    }

    override fun setItem(key: String, value: String): StorageResult {
        // apply() updates memory at once but writes to disk in the background, so SUCCESS comes
        // back before the write is finished.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply()
        return StorageResult(StorageStatus.SUCCESS)
    }
}
