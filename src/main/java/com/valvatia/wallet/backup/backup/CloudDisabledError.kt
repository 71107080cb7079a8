/*
 * Message-less error that BackupOrchestrator passes to its CLOUD_DISABLED failure step.
 */
package com.valvatia.wallet.backup.backup

class CloudDisabledError : Throwable()
