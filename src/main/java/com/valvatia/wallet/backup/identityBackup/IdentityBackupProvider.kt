/*
 * Holds one process-wide factory in a companion object; setBackupFactory must run before
 * createBackup, which otherwise throws.
 */
package com.valvatia.wallet.backup.identityBackup

class IdentityBackupProvider {

    companion object {
        internal var backupFactory: IdentityBackupFactory? = null

        fun setBackupFactory(factory: IdentityBackupFactory) {
            backupFactory = factory
        }

        @Throws(Exception::class)
        fun createBackup(): IdentityBackup {
            // Copying the mutable property to a local lets the null check smart-cast.
            val factory = backupFactory
            if (factory == null) {
                throw Exception("Identity backup not initialized correctly")
            }
            return factory.createIdentityBackup()
        }
    }
}
