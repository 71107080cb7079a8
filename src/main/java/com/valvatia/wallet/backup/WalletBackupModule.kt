/*
 * Exposes wallet backup to React Native under the name "WalletBackup". Each bridge call builds a
 * fresh WalletBackupFactory and BackupEventEmitter, so the module keeps no backup state between
 * calls. Backups run through BackupOrchestrator and report through a promise. Existence checks and
 * downloads report their results as events, which reach JavaScript through sendEvent. Cloud login
 * resolves or rejects a promise.
 */
package com.valvatia.wallet.backup

import com.valvatia.wallet.backup.backup.WalletBackupFactory
import com.valvatia.wallet.backup.events.BackupEventEmitter
import com.valvatia.wallet.backup.events.NativeEventEmitter
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException

class WalletBackupModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext), NativeEventEmitter {

    override fun getName(): String {
        return "WalletBackup"
    }

    /**
     * The module passes itself as the NativeEventEmitter behind the BackupEventEmitter, which ties
     * the backup's events to this React context.
     */
    private fun buildWalletBackup(): com.valvatia.wallet.backup.backup.Backup {
        val factory = WalletBackupFactory(reactContext)
        val emitter = BackupEventEmitter(this)
        return factory.createBackup(emitter)
    }

    @ReactMethod
    fun backup(
        encryptedData: ReadableMap,
        unencryptedData: ReadableMap,
        base64EncryptionKey: String,
        promise: Promise
    ) {

        // The ReadableMaps are flattened to String maps by calling toString on each value, so
        // non-string JavaScript values arrive as their text form.
        com.valvatia.wallet.backup.backup.BackupOrchestrator.backup(
            promise,
            base64EncryptionKey,
            WalletBackupFactory(reactContext),
            BackupEventEmitter(this),
            encryptedData.toHashMap().entries.associate { it.key to it.value.toString() },
            unencryptedData.toHashMap().entries.associate { it.key to it.value.toString() },
        )
    }

    @ReactMethod
    fun backupFilesExist() {
        try {
            // Results arrive as events, not return values. Any Throwable raised while building or
            // starting the check is reported as a backupFilesExist event with both flags false and
            // the exception attached.
            buildWalletBackup().backupFilesExist()
        } catch (exception: Throwable) {
            BackupEventEmitter(this).backupFilesExist(false, false, exception)
        }
    }

    @ReactMethod
    fun downloadEncryptedBackup(base64EncryptionKey: String, restoreIdentityBackup: Boolean, verifyBackup: Boolean) {
        try {
            // Synchronous failures become a downloadError event, the same channel the two download
            // methods share.
            buildWalletBackup().downloadEncryptedBackup(base64EncryptionKey, restoreIdentityBackup, verifyBackup)
        } catch (exception: Throwable) {
            BackupEventEmitter(this).downloadError(exception)
        }
    }

    @ReactMethod
    fun downloadUnencryptedBackup() {
        try {
            buildWalletBackup().downloadUnencryptedBackup()
        } catch (exception: Throwable) {
            BackupEventEmitter(this).downloadError(exception)
        }
    }

    /**
     * This method will try to log the user in to their Google account.
     * The success/failure status is passed through as a boolean to React Native.
     */
    @ReactMethod
    fun cloudLogin(promise: Promise) {
        try {
            // A null exception in the callback means login succeeded and resolves to {success:
            // true}.
            buildWalletBackup().cloudLogin { exception ->
                when (exception) {
                    null -> {
                        promise.resolve(Arguments.createMap().apply {
                            putBoolean("success", true)
                        })
                    }
                    is ApiException -> {
                        // A user-cancelled sign-in resolves to {success: false} rather than
                        // rejecting. Every other ApiException rejects with the code "cloudLogin".
                        if (exception.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                            promise.resolve(Arguments.createMap().apply {
                                putBoolean("success", false)
                            })
                        } else {
                            promise.reject("cloudLogin", exception.toString(), exception)
                        }
                    }
                    else -> {
                        promise.reject("cloudLogin", exception.toString(), exception)
                    }
                }
            }
        } catch (exception: Throwable) {
            // The distinct code "cloudLogin execute" separates failures thrown while starting
            // login from failures reported through the callback.
            promise.reject("cloudLogin execute", exception.toString(), exception)
        }
    }

    /**
     * Events go out on the RCTDeviceEventEmitter JavaScript module under the given name.
     */
    override fun sendEvent(eventName: String, params: WritableMap) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }
}
