package com.valvatia.wallet.backup.backup

import com.valvatia.wallet.backup.events.BackupEvents
import com.facebook.react.bridge.Promise

/**
 * Orchestrates the backup manually using callbacks as a proxy for events
 * from the backup service.
 */
class BackupOrchestrator(
        private val base64EncryptionKey: String,
        private val eventEmitter: BackupEvents,
        factory: BackupFactory) : BackupEvents {

    companion object {

        /**
         * One lock guards the shared promise queue across all orchestrator instances.
         */
        private val promisesLock = Any()

        /**
         * Queue of promises so that all callers are settled
         * when the running backup finishes.
         */
        val promises = mutableListOf<Promise>()

        /**
         * Method that takes input to perform backup.
         * This let's the caller add to a queue of promises.
         */
        fun backup(
            promise: Promise,
            base64EncryptionKey: String,
            factory: BackupFactory,
            eventEmitter: BackupEvents,
            encryptedData: Map<String, String>,
            unencryptedData: Map<String, String>
        ) {
            synchronized(promisesLock) {
                // An empty queue means no backup is running. The first caller starts one, and
                // later callers only wait for that run's result.
                if (promises.isEmpty()) {
                    val orchestrator = BackupOrchestrator(
                        base64EncryptionKey = base64EncryptionKey,
                        factory = factory,
                        eventEmitter = eventEmitter)

                    promises.add(promise)
                    orchestrator.backup(encryptedData, unencryptedData)
                } else {
                    // Backup is already running
                    eventEmitter.backupError(BackupConcurrencyError("Backup is already running, adding promise to queue"))
                    promises.add(promise)
                }
            }
        }

        /**
         * Flush backup calls after successful completion.
         */
        fun complete() {
            synchronized(promisesLock) {
                // Take a snapshot, then clear, so the queue is already empty before any promise
                // settles. A backup call made while settling starts a new run instead of being
                // flushed with this one.
                val calls = mutableListOf(*promises.toTypedArray())
                promises.clear()
                calls.forEach {
                    it.resolve(null)
                }
            }
        }

        /**
         * Flush backup calls after and failures.
         */
        fun fail(step: OrchestratorStep, error: Throwable) {
            synchronized(promisesLock) {
                val calls = mutableListOf(*promises.toTypedArray())
                promises.clear()
                calls.forEach {
                    // Example: an upload failure rejects with code "upload" and message "Backup
                    // upload: <error>".
                    it.reject(step.label, "Backup ${step.label}: $error", error)
                }
            }
        }
    }

    /**
     * Passing this makes the orchestrator the Backup's event sink, so each step's outcome drives
     * the next: cleanup, build, upload, verified download, complete.
     */
    val backup: Backup = factory.createBackup(this)

    /**
     * Start point for the backup process with callbacks completion.
     */
    fun backup(encryptedData: Map<String, String>, unencryptedData: Map<String, String>) {
        try {
            // A cleanup failure is only reported, and the backup still proceeds.
            backup.cleanupBackupFiles { error ->
                if (error != null) {
                    // Do not return, we should continue with backup
                    eventEmitter.backupError(error)
                }
                continueBackup(encryptedData, unencryptedData)
            }
        } catch (error: Throwable) {
            // This only catches synchronous throws from starting cleanup. Asynchronous failures
            // arrive through the event methods.
            fail(OrchestratorStep.START, error)
        }
    }

    /**
     * Continue the backup process and catch if any exceptions occur.
     */
    private fun continueBackup(encryptedData: Map<String, String>, unencryptedData: Map<String, String>) {
        try {
            backup.backupData(encryptedData, unencryptedData, base64EncryptionKey)
        } catch (error: Throwable) {
            backupError(error)
        }
    }

    /**
     * Wraps backupSuccessful by adding an upload step to the pipeline.
     */
    override fun backupSuccessful(encryptedBackupFilePath: String, unencryptedBackupFilePath: String) {
        eventEmitter.backupSuccessful(encryptedBackupFilePath, unencryptedBackupFilePath)
        try {
            // Both files are uploaded, the encrypted one first.
            backup.uploadToCloud(arrayListOf(encryptedBackupFilePath, unencryptedBackupFilePath))
        } catch (error: Throwable) {
            uploadError(error)
        }
    }

    /**
     * Wraps backupError by adding a fail step to the pipeline.
     */
    override fun backupError(throwable: Throwable) {
        // Any build failure, including a throw from backupData, rejects every queued promise with
        // step BUILD.
        fail(OrchestratorStep.BUILD, throwable)
    }

    /**
     * Wraps uploadSuccessful by adding a download step to the pipeline. Allowing for verification.
     */
    override fun uploadSuccessful() {
        eventEmitter.uploadSuccessful()
        try {
            // The uploaded backup is read back with verification on. Only a successful download
            // completes the run.
            backup.downloadEncryptedBackup(base64EncryptionKey, restoreIdentityBackup = false, verifyBackup = true)
        } catch (error: Throwable) {
            downloadError(error)
        }
    }

    /**
     * Wraps uploadError by adding a fail step to the pipeline.
     */
    override fun uploadError(throwable: Throwable) {
        fail(OrchestratorStep.UPLOAD, throwable)
    }

    /**
     * Passes through backupFilesExist.
     */
    override fun backupFilesExist(encryptedBackupExists: Boolean, unencryptedBackupExists: Boolean, throwable: Throwable?) {
        eventEmitter.backupFilesExist(encryptedBackupExists, unencryptedBackupExists, throwable)
    }

    /**
     * Passes through downloadEncryptedSuccessful and resolves all queued promises.
     */
    override fun downloadEncryptedSuccessful(backupData: Map<String, String>) {
        eventEmitter.downloadEncryptedSuccessful(backupData)
        // Only this event resolves the queued promises. Every error event rejects them instead.
        complete()
    }

    /**
     * Passes through downloadUnencryptedSuccessful.
     */
    override fun downloadUnencryptedSuccessful(backupData: Map<String, String>) {
        // This does not settle promises, because the pipeline never requests an unencrypted
        // download.
        eventEmitter.downloadUnencryptedSuccessful(backupData)
    }

    /**
     * Wraps downloadError by adding a fail step to the pipeline.
     */
    override fun downloadError(throwable: Throwable) {
        fail(OrchestratorStep.DOWNLOAD, throwable)
    }

    /**
     * Wraps verificationError by adding a fail step to the pipeline.
     */
    override fun verificationError(throwable: Throwable) {
        fail(OrchestratorStep.VERIFY, throwable)
    }

    /**
     * Wraps decryptionError by adding a fail step to the pipeline.
     */
    override fun decryptionError(throwable: Throwable) {
        fail(OrchestratorStep.DECRYPT, throwable)
    }

    override fun cloudDisabled() {
        fail(OrchestratorStep.CLOUD_DISABLED, CloudDisabledError())
    }
}
