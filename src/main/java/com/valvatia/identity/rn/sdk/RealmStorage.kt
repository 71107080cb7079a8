/*
 * Implements DataStorage as a string key-value store in an encrypted Realm file, with each pair
 * held as an SdkItem. Each call opens an instance from the one shared configuration and closes it
 * through `use`, so no instance outlives a call. getItem, removeItem and setItem catch every
 * Throwable, log it, and return FAIL with STORAGE_ERROR. getAllKeys and delete let exceptions
 * propagate.
 */
package com.valvatia.identity.rn.sdk

import android.util.Base64
import com.valvatia.identity.DataStorage
import com.valvatia.identity.Logger
import com.valvatia.identity.StorageError
import com.valvatia.identity.StorageResult
import com.valvatia.identity.StorageStatus
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import kotlin.io.use

class RealmStorage(
    base64String: String,
    private val logger: Logger? = null,
    configuration: RealmConfiguration? = null
) : DataStorage {
    private val storageErrorCode = "STORAGE_ERROR"
    private val defaultMessage = "No throwable message"
    /**
     * The key is decoded once at construction, and a malformed Base64 string throws here. Realm
     * accepts only a 64-byte encryption key when the default configuration is built.
     */
    internal val databaseKey: ByteArray = Base64.decode(base64String, Base64.DEFAULT)
    /**
     * A supplied configuration replaces the default entirely, so its own key governs the file and
     * databaseKey is unused.
     */
    private val realmConfig: RealmConfiguration = configuration ?: RealmConfiguration.Builder()
        .name("sdk.realm")
        .encryptionKey(databaseKey)
        .schemaVersion(1L)
        .build()

    private fun toStorageResult(throwable: Throwable): StorageResult {
        return StorageResult(
            StorageStatus.FAIL,
            error = StorageError(
                storageErrorCode,
                throwable.message ?: defaultMessage
            )
        )
    }

    override fun getItem(key: String): StorageResult {
        try {
            val value = Realm.getInstance(realmConfig)
                .use { realm ->
                    val item = realm.where(SdkItem::class.java)
                        .equalTo("key", key)
                        .findFirst()

                    // The value is read while the Realm is still open, because a managed SdkItem
                    // cannot be read after close.
                    item?.value
                }
            // A missing key and a stored empty string both yield SUCCESS with "".
            return StorageResult(StorageStatus.SUCCESS, value ?: "")
        } catch (throwable: Throwable) {
            logger?.error("[IGNITE ${storageErrorCode}]: ${throwable.localizedMessage}")
            return toStorageResult(throwable)
        }
    }

    override fun removeItem(key: String): StorageResult {
        try {
            Realm.getInstance(realmConfig)
                .use { realm ->
                    realm.beginTransaction()

                    // Deleting a key that has no row removes nothing and still returns SUCCESS.
                    realm.where(SdkItem::class.java)
                        .equalTo("key", key)
                        .findAll()
                        .deleteAllFromRealm()

                    realm.commitTransaction()
                }
            return StorageResult(StorageStatus.SUCCESS)
        } catch (throwable: Throwable) {
            logger?.error("[IGNITE $storageErrorCode]: ${throwable.localizedMessage}")
            return toStorageResult(throwable)
        }
    }

    override fun setItem(key: String, value: String): StorageResult {
        try {
            Realm.getInstance(realmConfig)
                .use { realm ->
                    realm.beginTransaction()

                    // An existing managed row is updated in place; otherwise a new unmanaged item
                    // is written. insertOrUpdate matches on the primary key, so setItem("a","1")
                    // followed by setItem("a","2") leaves one row a→2.
                    val entry = realm.where(SdkItem::class.java)
                        .equalTo("key", key)
                        .findFirst()
                        ?.apply { this.value = value }
                        ?: SdkItem(key, value)

                    realm.insertOrUpdate(entry)

                    realm.commitTransaction()
                }
            return StorageResult(StorageStatus.SUCCESS)
        } catch (throwable: Throwable) {
            logger?.error("[IGNITE $storageErrorCode]: ${throwable.localizedMessage}")
            return toStorageResult(throwable)
        }
    }

    /**
     * Keys are copied into a plain list before the Realm closes. Nothing here catches errors, so
     * open failures reach the caller.
     */
    fun getAllKeys(): List<String> {
        val keys = mutableListOf<String>()

        Realm.getInstance(realmConfig).use { realm ->
            val items: RealmResults<SdkItem> = realm.where(SdkItem::class.java).findAll()
            items.forEach { keys.add(it.key) }
        }

        return keys
    }

    companion object {
        /**
         * Builds an unencrypted configuration from only the name and schema version, which is
         * enough to locate and remove the file. The default name matches RealmStorage's default
         * file.
         */
        fun delete(filename: String = "sdk.realm") {
            Realm.deleteRealm(
                RealmConfiguration.Builder().name(filename)
                    .schemaVersion(1L)
                    .build())
        }
    }
}
