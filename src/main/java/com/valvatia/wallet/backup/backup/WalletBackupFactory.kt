/*
 * Builds the production WalletBackup with Realm storage, Google Sign-In authentication, Drive
 * cloud storage and a system-clock timestamp source, using the app's files directory as its
 * working path.
 */
package com.valvatia.wallet.backup.backup

import com.valvatia.wallet.backup.auth.GoogleSignInAuthenticator
import com.valvatia.wallet.backup.cloud.drive.DriveCloudStorage
import com.valvatia.wallet.backup.events.BackupEvents
import com.valvatia.wallet.backup.storage.RealmBackupStorageFactory
import com.valvatia.wallet.backup.utilities.TimestampProvider
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Implement the WalletBackup specific factory.
 */
class WalletBackupFactory(private val reactContext: ReactApplicationContext) : BackupFactory {

    override fun createBackup(events: BackupEvents): Backup {

        // A null filesDir yields an empty path instead of failing here.
        val directory = reactContext.applicationContext.filesDir?.absolutePath ?: ""

        // New storage, authenticator and cloud objects are created on every call, so each
        // orchestrator gets its own set.
        return WalletBackup(
            filesDirPath = directory,
            events = events,
            storageFactory = RealmBackupStorageFactory(),
            authenticator = GoogleSignInAuthenticator(reactContext),
            cloudStorage = DriveCloudStorage(),
            timestampProvider = object: TimestampProvider {
                // Milliseconds since the Unix epoch from the system clock.
                override fun getTimestamp(): Long {
                    return System.currentTimeMillis()
                }
            }
        )
    }
}
