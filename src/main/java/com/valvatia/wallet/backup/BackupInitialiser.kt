package com.valvatia.wallet.backup

import com.valvatia.identity.rn.sdk.Backup
import com.valvatia.identity.rn.sdk.BackupProvider
import com.valvatia.wallet.backup.identityBackup.IdentityBackup
import com.valvatia.wallet.backup.identityBackup.IdentityBackupFactory
import com.valvatia.wallet.backup.identityBackup.IdentityBackupProvider

/**
 * Provides IdentityBackup instances through the static `initialise` method.
 */
class BackupInitialiser : IdentityBackupFactory {

    companion object {

        /**
         * Sets up the IdentityBackupFactory to later build the IdentityBackup when needed.
         */
        @JvmStatic
        fun initialise() {
            IdentityBackupProvider.backupFactory = BackupInitialiser()
        }
    }

    /**
     * An IdentityBackup that wraps a Backup instance.
     */
    class IdentityBackupImplementation(private val backup: Backup) : IdentityBackup {

        /**
         * Returns all keys.
         */
        override fun getAllKeys(): List<String> {
            return backup.getAllKeys()
        }

        /**
         * Obtains the value of the requested key.
         */
        override fun getValue(key: String): String {
            return backup.getValue(key)
        }

        /**
         * Sets the value for the given key.
         */
        override fun setValue(key: String, value: String) {
            backup.setValue(key, value)
        }
    }

    /**
     * This will wrap the Backup instance inside an IdentityBackup instance to return.
     */
    override fun createIdentityBackup(): IdentityBackup {
        return IdentityBackupImplementation(BackupProvider.getBackup())
    }
}
