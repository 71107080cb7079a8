/*
 * Contract for a string key/value store of identity backup data.
 */
package com.valvatia.wallet.backup.identityBackup

interface IdentityBackup {
    fun setValue(key: String, value: String)
    fun getValue(key: String): String
    fun getAllKeys(): List<String>
}
