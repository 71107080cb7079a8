/*
 * Contract for a backup file holding two separate string maps, general data and identity items,
 * plus creating, locating and deleting the file.
 */
package com.valvatia.wallet.backup.storage

import java.net.URI

interface BackupStorage {
    fun createEmptyBackupFile(): String
    fun getBackupFileUri(): URI
    fun backupData(backupData: Map<String, String>)
    fun getData(): Map<String, String>

    fun getAllIdentityItemKeys(): List<String>
    fun backupIdentityItem(itemKey: String, itemValue: String)
    fun getIdentityItemValue(itemKey: String): String
    @Throws(Exception::class)
    fun delete()
}
