/*
 * Turns backup, upload, download, verification and decryption outcomes into named React Native
 * events and passes each one, with a map payload, to the injected NativeEventEmitter. The error
 * callbacks share sendErrorEvent, which sends only the throwable's text under "error". The two
 * download successes share sendDownloadSuccessEvent, which nests the string map under
 * "backupData". Each call builds a fresh map, so no state is kept between events.
 */
package com.valvatia.wallet.backup.events

import com.facebook.react.bridge.Arguments

class BackupEventEmitter(private val nativeEventEmitter: NativeEventEmitter) : BackupEvents {
  override fun backupSuccessful(encryptedBackupFilePath: String, unencryptedBackupFilePath: String) {
    val backupData = Arguments.createMap().apply {
      putString("encryptedBackupFilePath", encryptedBackupFilePath)
      putString("unencryptedBackupFilePath", unencryptedBackupFilePath)
    }
    nativeEventEmitter.sendEvent("onBackupSuccess", backupData)
  }

  override fun backupError(throwable: Throwable) {
    sendErrorEvent("onBackupError", throwable)
  }

  override fun uploadSuccessful() {
    // Upload success and cloud-disabled send an empty map, so the event name alone carries the
    // meaning.
    val uploadData = Arguments.createMap()
    nativeEventEmitter.sendEvent("onUploadSuccess", uploadData)
  }

  override fun uploadError(throwable: Throwable) {
    sendErrorEvent("onUploadError", throwable)
  }

  override fun backupFilesExist(
    encryptedBackupExists: Boolean,
    unencryptedBackupExists: Boolean,
    throwable: Throwable?
  ) {
    val backupExistsData = Arguments.createMap().apply {
      putBoolean("encryptedBackupExists", encryptedBackupExists)
      putBoolean("unencryptedBackupExists", unencryptedBackupExists)
      // The "error" key is added only when a throwable is given, so JS sees the key missing rather
      // than null.
      throwable?.let { putString("error", it.toString()) }
    }
    nativeEventEmitter.sendEvent("onBackupFilesExist", backupExistsData)
  }

  override fun downloadError(throwable: Throwable) {
    sendErrorEvent("onDownloadError", throwable)
  }

  override fun verificationError(throwable: Throwable) {
    sendErrorEvent("onVerificationError", throwable)
  }

  override fun decryptionError(throwable: Throwable) {
    sendErrorEvent("onDecryptionError", throwable)
  }

  override fun downloadEncryptedSuccessful(backupData: Map<String, String>) {
    sendDownloadSuccessEvent("onDownloadEncryptedSuccess", backupData)
  }

  override fun downloadUnencryptedSuccessful(backupData: Map<String, String>) {
    sendDownloadSuccessEvent("onDownloadUnencryptedSuccess", backupData)
  }

  override fun cloudDisabled() {
    val cloudDisabledData = Arguments.createMap()
    nativeEventEmitter.sendEvent("onCloudDisabled", cloudDisabledData)
  }

  private fun sendErrorEvent(eventName: String, throwable: Throwable) {
    val errorData = Arguments.createMap().apply {
      // toString gives the class name plus the message, if there is one; the stack trace is not
      // sent.
      putString("error", throwable.toString())
    }
    nativeEventEmitter.sendEvent(eventName, errorData)
  }

  private fun sendDownloadSuccessEvent(eventName: String, backupData: Map<String, String>) {
    val data = Arguments.createMap().apply {
      // Entries are copied one by one into a new map, so {"a":"1"} arrives as
      // {backupData:{a:"1"}}, and an empty input gives an empty nested map.
      putMap("backupData", Arguments.createMap().apply {
        backupData.forEach { (key, value) -> putString(key, value) }
      })
    }
    nativeEventEmitter.sendEvent(eventName, data)
  }
}
