/*
 * Reported by BackupOrchestrator when a backup starts while another is running.
 */
package com.valvatia.wallet.backup.backup

class BackupConcurrencyError(message: String) : Throwable(message)
