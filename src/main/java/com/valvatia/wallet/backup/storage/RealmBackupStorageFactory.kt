/*
 * Builds RealmBackupStorage instances. The encrypted variant passes its key through, and the plain
 * variant passes null, so init skips encryption.
 */
package com.valvatia.wallet.backup.storage

class RealmBackupStorageFactory : BackupStorageFactory {

    override fun getEncryptedBackupStorage(fileName: String, encryptionKey: ByteArray): BackupStorage {
        return RealmBackupStorage(
                fileName = fileName,
                encryptionKey = encryptionKey)
    }
    override fun getBackupStorage(fileName: String): BackupStorage {
        return RealmBackupStorage(
                fileName = fileName,
                encryptionKey = null)
    }
}
