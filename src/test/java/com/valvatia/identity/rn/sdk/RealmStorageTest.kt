/*
 * Checks the Realm-backed key-value store that RealmStorage opens with a Base64 key of 64 bytes.
 * Items are written, overwritten, removed and handed to the backup provider, and a fresh instance
 * opened with the same key reads the same data. A different 64-byte key gets a FAIL result, and a
 * key of another size throws. Each test ends with RealmStorage.delete, so no stored items carry
 * over into the next test.
 */
package com.valvatia.identity.rn.sdk

import android.util.Base64
import com.valvatia.identity.StorageStatus
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealmStorageTest {
    /**
     * Byte i of the key is i + fill, so key(1) and key(2) differ in every byte. NO_WRAP keeps the
     * Base64 text on one line.
     */
    private fun key(fill: Int, size: Int = 64) = Base64.encodeToString(ByteArray(size) { (it + fill).toByte() }, Base64.NO_WRAP)

    /**
     * Realm.init must run before any RealmStorage is built, so it runs before every test with the
     * Robolectric application as its context.
     */
    @Before
    fun init() = Realm.init(RuntimeEnvironment.getApplication())

    @Test
    fun `stores, updates and removes items by key and hands them to the backup`() {
        val storage = RealmStorage(key(1))
        storage.setItem("user_id", "first")
        storage.setItem("user_id", "second")
        storage.setItem("data_flow", "x")
        // The backup is attached after the writes, and it is expected to list user_id only once
        // even though it was set twice, in the order the keys were first written.
        BackupProvider.backup = Backup(storage)

        assertEquals("second", storage.getItem("user_id").data)
        assertEquals(listOf("user_id", "data_flow"), BackupProvider.getBackup().getAllKeys())
        assertEquals(StorageStatus.SUCCESS, storage.removeItem("user_id").result)
        // A second instance opened with the same key must also miss the removed item, which shows
        // the removal reached the store. A missing item reads as an empty string.
        assertEquals("", RealmStorage(key(1)).getItem("user_id").data)
        RealmStorage.delete()
    }

    @Test
    fun `the store opens only with its own key and refuses a key that is not 64 bytes`() {
        RealmStorage(key(1)).setItem("k", "v")

        val wrongKey = RealmStorage(key(2)).getItem("k")
        assertEquals(StorageStatus.FAIL, wrongKey.result)
        assertEquals("STORAGE_ERROR", wrongKey.error?.code)
        assertThrows(IllegalArgumentException::class.java) { RealmStorage(key(1, size = 32)) }

        RealmStorage.delete()
        // After delete, key(2) opens a new, empty store instead of failing.
        assertEquals("", RealmStorage(key(2)).getItem("k").data)
        RealmStorage.delete()
    }
}
