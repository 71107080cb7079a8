/*
 * Implements BackupStorage over one Realm file whose configuration is built once in init and
 * reused by every call. Each operation opens a Realm instance inside use, so the instance is
 * closed when the block ends. Writes run in one transaction that either changes an existing row or
 * creates a new one, then calls insertOrUpdate. Reads copy results into plain Kotlin collections
 * before the instance closes.
 */
package com.valvatia.wallet.backup.storage

import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File
import java.net.URI

class RealmBackupStorage(
        fileName: String,
        encryptionKey: ByteArray?
) : BackupStorage {

    /**
     * Fixed at construction; every open, deleteRealm and getBackupFileUri take the file name, key
     * and schema from here.
     */
    val realmConfig: RealmConfiguration

    init {
        // The file is always compacted when it is opened
        val configBuilder = RealmConfiguration.Builder()
                .name(fileName)
                .compactOnLaunch { _, _ -> true }
                .modules(BackupModule())
                .schemaVersion(1)
        // A null key leaves the file unencrypted; otherwise Realm requires a 64-byte key.
        realmConfig = if (encryptionKey != null) {
            configBuilder
                    .encryptionKey(encryptionKey)
        } else {
            configBuilder
        }.build()
    }


    override fun delete() {
        // Realm refuses to delete while an instance on this configuration is still open.
        Realm.deleteRealm(realmConfig)
    }

    override fun backupData(backupData: Map<String, String>) {
        Realm.getInstance(realmConfig).use { realm ->
            realm.beginTransaction()
            // The whole map is written in one transaction, so either every entry is committed or
            // none is.
            for ((key, value) in backupData) {
                var backupItem = realm.where(BackupItem::class.java)
                        .equalTo("key", key)
                        .findFirst()
                if (backupItem == null) {
                    backupItem = BackupItem(key, value)
                } else {
                    backupItem.value = value
                }
                // A found row is already managed and updated by the assignment above;
                // insertOrUpdate is what stores a new row.
                realm.insertOrUpdate(backupItem)
            }
            realm.commitTransaction()
        }
    }

    override fun getBackupFileUri(): URI {
        // The path comes from the configuration, so this works even before the file exists.
        return File(realmConfig.path).toURI()
    }

    override fun createEmptyBackupFile(): String {
        // Opening the Realm creates the file if it is missing; only the path is returned.
        return Realm.getInstance(realmConfig).use { realm ->
            realm.path
        }
    }

    override fun getData(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        Realm.getInstance(realmConfig).use { realm ->
            val results = realm.where(BackupItem::class.java).findAll()
            for (item in results) {
                // Values are copied out because managed objects are unusable once the Realm
                // closes.
                map[item.key] = item.value
            }
        }
        return map
    }

    override fun getAllIdentityItemKeys(): List<String> {
        val list = mutableListOf<String>()
        Realm.getInstance(realmConfig).use { realm ->
            val results = realm.where(IdentityItem::class.java).findAll()
            for (item in results) {
                list.add(item.key)
            }
        }
        return list
    }

    override fun backupIdentityItem(itemKey: String, itemValue: String) {
        Realm.getInstance(realmConfig).use { realm ->
            realm.beginTransaction()
            // The lookup and the write share one transaction, so the row cannot change between
            // them.
            var item = realm.where(IdentityItem::class.java)
                .equalTo("key", itemKey)
                .findFirst()
            if (item == null) {
                item = IdentityItem(itemKey, itemValue)
            } else {
                item.value = itemValue
            }
            realm.insertOrUpdate(item)
            realm.commitTransaction()
        }
    }

    override fun getIdentityItemValue(itemKey: String): String {
        var itemValue: String? = null
        Realm.getInstance(realmConfig).use {realm ->
            val item = realm.where(IdentityItem::class.java)
                .equalTo("key", itemKey)
                .findFirst()
            if (item != null) {
                itemValue = item.value
            }
        }
        // A missing key gives an empty string, the same result as a stored empty value.
        return itemValue ?: ""
    }
}
