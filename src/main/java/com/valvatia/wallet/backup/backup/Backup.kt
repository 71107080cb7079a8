package com.valvatia.wallet.backup.backup

/**
 * The primary interface for the Backup functionality.
 */
interface Backup {

    /**
     * Start the cloud auth flow.
     */
    fun cloudLogin(callback: (Exception?) -> Unit)

    /**
     * Check if any backup files exist in the cloud storage.
     */
    fun backupFilesExist()

    /**
     * Cleanup any backup files that reside in temporary storage.
     */
    fun cleanupBackupFiles(callback: (Exception?) -> Unit)

    /**
     * Save the RN payloads to the respective native storage.
     */
    fun backupData(
        encryptedBackupData: Map<String, String>,
        unencryptedBackupData: Map<String, String>,
        base64EncryptionKey: String
    )

    /**
     * Perform upload of backup data to cloud storage.
     */
    fun uploadToCloud(files: List<String>)

    /**
     * Initiate download and restore of the most recent backup from the cloud.
     */
    fun downloadEncryptedBackup(
        base64EncryptionKey: String,
        restoreIdentityBackup: Boolean,
        verifyBackup: Boolean
    )

    /**
     * Initiate the download and parsing of the backup files from last cloud upload.
     */
    fun downloadUnencryptedBackup()

}
