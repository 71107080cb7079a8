/*
 * Exposes a RealmStorage's keys and string values, reading each item's data field and passing
 * writes straight through.
 */
package com.valvatia.identity.rn.sdk

class Backup(private val storage: RealmStorage) {
    fun getAllKeys(): List<String> {
        return storage.getAllKeys()
    }

    fun getValue(key: String): String {
        return storage.getItem(key).data
    }

    fun setValue(key: String, value: String) {
        storage.setItem(key, value)
    }
}
