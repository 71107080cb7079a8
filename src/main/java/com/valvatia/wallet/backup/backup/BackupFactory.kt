package com.valvatia.wallet.backup.backup

import com.valvatia.wallet.backup.events.BackupEvents

/**
 * The factory hands the orchestrator a Backup that reports each step's events back to it.
 */
interface BackupFactory {

    /**
     * Create an instance of the Backup.
     */
    fun createBackup(events: BackupEvents): Backup

}
