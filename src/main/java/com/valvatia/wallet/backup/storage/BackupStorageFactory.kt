/*
 * Chooses between an encrypted and an unencrypted BackupStorage for a named file.
 */
package com.valvatia.wallet.backup.storage

interface BackupStorageFactory {
    fun getEncryptedBackupStorage(fileName: String, encryptionKey: ByteArray): BackupStorage
    fun getBackupStorage(fileName: String): BackupStorage
}
