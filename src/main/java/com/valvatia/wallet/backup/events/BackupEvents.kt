/*
 * Callback contract for backup lifecycle results, which BackupEventEmitter forwards to JS.
 * backupFilesExist reports both flags and an optional error in one call instead of splitting
 * success and failure.
 */
package com.valvatia.wallet.backup.events

interface BackupEvents {
  fun backupSuccessful(encryptedBackupFilePath: String, unencryptedBackupFilePath: String)
  fun backupError(throwable: Throwable)
  fun uploadSuccessful()
  fun uploadError(throwable: Throwable)
  fun backupFilesExist(encryptedBackupExists: Boolean, unencryptedBackupExists: Boolean, throwable: Throwable?)
  fun downloadError(throwable: Throwable)
  fun verificationError(throwable: Throwable)
  fun decryptionError(throwable: Throwable)
  fun downloadEncryptedSuccessful(backupData: Map<String, String>)
  fun downloadUnencryptedSuccessful(backupData: Map<String, String>)
  fun cloudDisabled()
}
