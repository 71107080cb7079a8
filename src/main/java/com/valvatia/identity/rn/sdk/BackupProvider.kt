/*
 * Holds one shared Backup, assigned within the module; getBackup throws until it is set.
 */
package com.valvatia.identity.rn.sdk

class BackupProvider {
    companion object {
        internal var backup : Backup? = null;
        fun getBackup(): Backup {
            return backup ?: throw Exception("Backup not initialized correctly")
        }
    }
}
