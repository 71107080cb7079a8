/*
 * Backs up wallet data to local storage files, uploads them to the Google Drive app data folder,
 * and downloads, restores, verifies and prunes those backups. Most public entry points first ask
 * the authenticator for a credential, then hand the actual work to an internal method that runs on
 * a background thread and reports results on the main thread through BackupEvents or a callback.
 * Downloads pick the cloud file whose name sorts last for the requested data type and write it
 * into a freshly emptied local storage file. Local files are found by walking the files directory
 * and matching names against regexes built with \Q…\E quoting, so filenames are matched literally.
 */
package com.valvatia.wallet.backup.backup

import android.util.Base64
import com.valvatia.wallet.backup.DataType
import com.valvatia.wallet.backup.DownloadDataType
import com.valvatia.wallet.backup.WalletBackupException
import com.valvatia.wallet.backup.auth.Authenticator
import com.valvatia.wallet.backup.cloud.CloudStorage
import com.valvatia.wallet.backup.cloud.UploadFile
import com.valvatia.wallet.backup.containedInFilename
import com.valvatia.wallet.backup.createFilename
import com.valvatia.wallet.backup.events.BackupEvents
import com.valvatia.wallet.backup.helpers.async.AsynchronousProvider
import com.valvatia.wallet.backup.identityBackup.IdentityBackupProvider
import com.valvatia.wallet.backup.storage.BackupStorage
import com.valvatia.wallet.backup.storage.BackupStorageFactory
import com.valvatia.wallet.backup.utilities.TimestampProvider
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.regex.Pattern

/**
 * Storage objects are all obtained from storageFactory by filename, and filesDirPath is the root
 * directory searched when local backup files are deleted.
 */
class WalletBackup(private val filesDirPath: String,
                   private val events: BackupEvents,
                   private val storageFactory: BackupStorageFactory,
                   private val authenticator: Authenticator,
                   private val cloudStorage: CloudStorage,
                   private val timestampProvider: TimestampProvider) : Backup {

    /**
     * Both exceptions extend Throwable rather than Exception, so handlers that catch only
     * Exception do not catch them.
     */
    class VerificationException(message: String) : Throwable(message)
    class UploadException(message: String) : Throwable(message)

    /**
     * Any failure, including a bad Base64 key, is caught and reported through backupError, never
     * thrown to the caller.
     */
    override fun backupData(encryptedBackupData: Map<String, String>, unencryptedBackupData: Map<String, String>, base64EncryptionKey: String) {

        AsynchronousProvider.runInBackground {
            try {
                val encryptedFilename = DataType.ENCRYPTED.createFilename()
                val unencryptedFileName = DataType.UNENCRYPTED.createFilename()

                // The decoded key bytes are passed unchanged to the encrypted storage.
                val encryptionKey = Base64.decode(base64EncryptionKey, Base64.DEFAULT)

                val encryptedBackupStorage = storageFactory.getEncryptedBackupStorage(encryptedFilename, encryptionKey)
                val unencryptedBackupStorage = storageFactory.getBackupStorage(unencryptedFileName)

                encryptedBackupStorage.backupData(encryptedBackupData)
                unencryptedBackupStorage.backupData(unencryptedBackupData)

                // Identity items are written into the encrypted storage only, after the wallet
                // data.
                backupIdentityData(encryptedBackupStorage)

                // do this to trigger decryption
                encryptedBackupStorage.getData()
                unencryptedBackupStorage.getData()

                AsynchronousProvider.runOnMain {
                    events.backupSuccessful(encryptedFilename, unencryptedFileName)
                }

            } catch (e: Throwable) {
                AsynchronousProvider.runOnMain {
                    events.backupError(e)
                }
            }
        }
    }

    /**
     * An UploadException from processUploadFiles is thrown on the caller's thread before any
     * authentication is attempted.
     */
    override fun uploadToCloud(files: List<String>) {
        // prepare files ahead of starting background
        val uploadFiles = processUploadFiles(files)

        // The credential and the exception are checked independently, so if both were non-null the
        // upload would start and an error would also be reported.
        authenticator.getCredentialForScope(DRIVE_APPDATA) { googleAccountCredential, exception ->
            if (googleAccountCredential != null) {
                uploadToCloudOnBackground(uploadFiles, googleAccountCredential)
            }
            if (exception != null) {
                AsynchronousProvider.runOnMain {
                    with(events) { uploadError(exception) }
                }
            }
        }
    }

    /**
     * An authentication failure is reported as cloudDisabled rather than as an error.
     */
    override fun backupFilesExist() {
        authenticator.getCredentialForScope(DRIVE_APPDATA) { googleAccountCredential, exception ->
            if (googleAccountCredential != null) {
                backupFilesExistOnBackground(googleAccountCredential)
            }
            if (exception != null) {
                AsynchronousProvider.runOnMain {
                    with(events) { cloudDisabled() }
                }
            }
        }
    }

    /**
     * The callback receives null on success or the authentication error; cleanup errors are
     * combined in cleanupBackupFilesOnBackground.
     */
    override fun cleanupBackupFiles(callback: (Exception?) -> Unit) {
        authenticator.getCredentialForScope(DRIVE_APPDATA) { googleAccountCredential, exception ->

            // drive authorized, perform cleanup in the background
            if (googleAccountCredential != null) {
                cleanupBackupFilesOnBackground(googleAccountCredential, callback)
            }

            if (exception != null) {
                AsynchronousProvider.runOnMain {
                    callback(exception)
                }
            }
        }
    }

    /**
     * Only obtains a credential to confirm access; no files are read or written.
     */
    override fun cloudLogin(callback: (Exception?) -> Unit) {
        authenticator.getCredentialForScope(DRIVE_APPDATA) { googleAccountCredential, exception ->

            // drive authorized, report success
            if (googleAccountCredential != null) {
                AsynchronousProvider.runOnMain { callback(null) }
            }

            if (exception != null) {
                AsynchronousProvider.runOnMain { callback(exception) }
            }
        }
    }

    /**
     * The Base64 decoding and the loading of the local file for verification happen on the
     * caller's thread, so their failures are thrown directly rather than reported through events.
     */
    override fun downloadEncryptedBackup(base64EncryptionKey: String, restoreIdentityBackup: Boolean, verifyBackup: Boolean) {
        val encryptionKey = Base64.decode(base64EncryptionKey, Base64.DEFAULT)
        val filename = DownloadDataType.ENCRYPTED.createFilename()
        // The quoted filename makes the regex match only that exact name, so any stale copy of the
        // download target is deleted before a new one is created.
        removeMatchingBackupRealmFiles("\\Q" + filename + "\\E")

        val backupStorage = storageFactory.getEncryptedBackupStorage(filename, encryptionKey)
        var localBackupStorageForVerification: BackupStorage? = null
        if (verifyBackup) {
            try {
                // The verification reference is the locally written encrypted backup with the same
                // key; if it cannot be opened, a VerificationException is thrown.
                localBackupStorageForVerification = storageFactory.getEncryptedBackupStorage(DataType.ENCRYPTED.createFilename(), encryptionKey)
            } catch (t: Throwable) {
                throw VerificationException("Unable to load local backup file ${DataType.ENCRYPTED.createFilename()} for verification: [${t.localizedMessage}]")
            }
        }
        downloadBackup(backupStorage, DownloadDataType.ENCRYPTED, restoreIdentityBackup, localBackupStorageForVerification)
    }

    override fun downloadUnencryptedBackup() {
        val filename = DownloadDataType.UNENCRYPTED.createFilename()
        removeMatchingBackupRealmFiles("\\Q" + filename + "\\E")

        val backupStorage = storageFactory.getBackupStorage(filename)
        downloadBackup(backupStorage, DownloadDataType.UNENCRYPTED)
    }

    /**
     * Copies every key and value from the identity backup provider into the encrypted storage;
     * restoreIdentityData performs the reverse copy.
     */
    internal fun backupIdentityData(encryptedBackupStorage: BackupStorage) {
        val identityBackup = IdentityBackupProvider.createBackup()

        val identityBackupKeys = identityBackup.getAllKeys()
        identityBackupKeys.forEach { key ->
            encryptedBackupStorage.backupIdentityItem(key, identityBackup.getValue(key))
        }
    }

    /**
     * Each remote name appends an underscore and a fresh timestamp to the local base name and
     * keeps the extension; for example, a file at /x/enc.realm with timestamp T becomes
     * enc_T.realm.
     */
    private fun processUploadFiles(files: List<String>): List<UploadFile> {

        val uploadFiles = mutableListOf<UploadFile>()
        for (file in files) {
            try {
                val fileUri = storageFactory.getBackupStorage(file).getBackupFileUri()
                val baseName = FilenameUtils.getBaseName(fileUri.path)
                val extension = FilenameUtils.getExtension(fileUri.path)
                val remoteFileName = "${baseName}_${timestampProvider.getTimestamp()}.${extension}"
                uploadFiles.add(UploadFile(fileUri, remoteFileName))
            } catch (t: Throwable) {
                throw UploadException("error processing upload file [${t.localizedMessage}]")
            }
        }

        return uploadFiles
    }

    /**
     * Files are uploaded in order and stop at the first failure; an auth failure that the user can
     * recover from maps to cloudDisabled, and every other failure maps to uploadError.
     */
    internal fun uploadToCloudOnBackground(uploadFiles: List<UploadFile>, googleAccountCredential: GoogleAccountCredential) {
        AsynchronousProvider.runInBackground {

            try {
                for (uploadFile in uploadFiles) {
                    uploadFileToCloudWithRetries(uploadFile, googleAccountCredential)
                }
                AsynchronousProvider.runOnMain {
                    events.uploadSuccessful()
                }
            } catch (authIOException: UserRecoverableAuthIOException) {
                AsynchronousProvider.runOnMain {
                    events.cloudDisabled()
                }

            } catch (t: Throwable) {
                AsynchronousProvider.runOnMain {
                    events.uploadError(t)
                }
            }
        }
    }

    /**
     * Allows three attempts with two 500 ms pauses: the counter goes 3→2 and 2→1 after failures
     * that are retried, and the third failure leaves it at 0 and rethrows.
     */
    internal fun uploadFileToCloudWithRetries(uploadFile: UploadFile, googleAccountCredential: GoogleAccountCredential) {
        var retries = 3
        while (retries-- > 0) {
            try {
                cloudStorage.uploadFile(uploadFile, googleAccountCredential)
                return
            } catch(authIOException: UserRecoverableAuthIOException) {
                throw authIOException
            } catch (exception: Throwable) {
                if (retries <= 0) throw exception
                Thread.sleep(500)
            }
        }
    }

    /**
     * Cloud and local cleanup run independently, so a cloud failure does not prevent local
     * deletion; collected errors are merged into one exception for the callback.
     */
    internal fun cleanupBackupFilesOnBackground(googleAccountCredential: GoogleAccountCredential, callback: (Exception?) -> Unit) {
        val errorList = mutableListOf<Exception>()
        AsynchronousProvider.runInBackground {
            try {
                removeCloudFiles(googleAccountCredential)
            } catch (exception: Exception) {
                errorList.add(exception)
            }
            try {
                removeLocalFiles()
            } catch (exception: Exception) {
                errorList.add(exception)
            }

            AsynchronousProvider.runOnMain {
                if (errorList.isEmpty()) callback(null)
                else {
                    callback(WalletBackupException.Factory.create(errorList))
                }
            }
        }
    }

    /**
     * For each data type, every file except the one whose name sorts last is removed; for example,
     * names a_3, a_2 and a_1 sort as a_3, a_2, a_1, and a_2 and a_1 are deleted.
     */
    internal fun removeCloudFiles(googleAccountCredential: GoogleAccountCredential) {
        val files = cloudStorage.getFiles(googleAccountCredential)
        val encryptedFilesForRemoval = files.sortedByDescending { it.name }
                .filter { it.name.contains(DataType.ENCRYPTED.label) }
                .drop(1)
        val unencryptedFilesForRemoval = files.sortedByDescending { it.name }
                .filter { it.name.contains(DataType.UNENCRYPTED.label) }
                .drop(1)

        encryptedFilesForRemoval.forEach {
            cloudStorage.removeFile(it.id, googleAccountCredential)
        }
        unencryptedFilesForRemoval.forEach {
            cloudStorage.removeFile(it.id, googleAccountCredential)
        }
    }

    /**
     * The first pass matches names that start with a label and end in .realm, and deletes them
     * through their storage; the full match excludes .realm.lock files, so a second pass deletes
     * those directly from disk.
     */
    internal fun removeLocalFiles() {
        removeMatchingBackupFiles(File(filesDirPath), arrayOf("\\Q" + DataType.ENCRYPTED.label + "\\E" + ".*" + "\\Q" + DATA_FILE_NAME_EXT + "\\E",
                "\\Q" + DataType.UNENCRYPTED.label + "\\E" + ".*" + "\\Q" + DATA_FILE_NAME_EXT + "\\E")) { file ->
            storageFactory.getBackupStorage(file.getName()).delete()
        }

        removeMatchingBackupFiles(File(filesDirPath), arrayOf("\\Q" + DataType.UNENCRYPTED.label + "\\E" + ".*" + "\\Q" + DATA_FILE_NAME_EXT + ".lock\\E",
                "\\Q" + DataType.ENCRYPTED.label + "\\E" + ".*" + "\\Q" + DATA_FILE_NAME_EXT + ".lock\\E")) { file ->
            file.delete()
        }
    }

    /**
     * The default root is the app files directory; each matched file is deleted through the
     * storage for its bare name, not its path.
     */
    fun removeMatchingBackupRealmFiles(regex: String, rootFile: File = File(filesDirPath)) {
        removeMatchingBackupFiles(rootFile, arrayOf(regex)) { file ->
            storageFactory.getBackupStorage(file.getName()).delete()
        }
    }

    /**
     * Walks directories recursively and applies fn to each file whose name fully matches the first
     * matching pattern; an unreadable directory whose listFiles returns null is skipped.
     */
    private fun removeMatchingBackupFiles(rootFile: File, regex: Array<String>, fn: (file: File) -> Unit) {
        if(!rootFile.isDirectory) {
            regex.find {
                Pattern.compile(it).matcher(rootFile.name).matches()
            }?.let {
                // An empty pattern string is ignored even when it matches.
                if (it.isNotEmpty()) {
                    fn(rootFile)
                }
            }
        } else {
            rootFile.listFiles()?.forEach { file ->
                removeMatchingBackupFiles(file, regex, fn)
            }
        }
    }


    /**
     * Reports separately whether any encrypted and any unencrypted backup exists in the cloud; a
     * general failure reports both as false along with the error.
     */
    internal fun backupFilesExistOnBackground(googleAccountCredential: GoogleAccountCredential) {
        AsynchronousProvider.runInBackground {
            try {
                val files = cloudStorage.getFiles(googleAccountCredential)
                AsynchronousProvider.runOnMain {
                    var encryptedExists = files.count { DataType.ENCRYPTED.containedInFilename(it.name) } > 0
                    var unencryptedExists = files.count { DataType.UNENCRYPTED.containedInFilename(it.name) } > 0
                    events.backupFilesExist(encryptedExists, unencryptedExists, null)
                }
            } catch (authIOException: UserRecoverableAuthIOException) {
                AsynchronousProvider.runOnMain {
                    events.cloudDisabled()
                }

            } catch (t: Throwable) {
                AsynchronousProvider.runOnMain {
                    with(events) { backupFilesExist(false, false, t) }
                }
            }
        }
    }

    /**
     * Download the data file of the given type representing the most recent backup that has been uploaded to the cloud.
     */
    private fun downloadBackup(backupStorage: BackupStorage, dataType: DownloadDataType, restoreIdentityBackup: Boolean = false, localBackupStorageForVerification: BackupStorage? = null) {
        // Authentication errors go to downloadError, while auth failures during the background
        // download go to cloudDisabled.
        authenticator.getCredentialForScope(DRIVE_APPDATA) { googleAccountCredential, exception ->

            // drive authorized, perform download in the background
            if (googleAccountCredential != null) {
                downloadBackupInBackground(backupStorage, dataType, googleAccountCredential, restoreIdentityBackup, localBackupStorageForVerification)
            }

            if (exception != null) {
                AsynchronousProvider.runOnMain {
                    with(events) { downloadError(exception) }
                }
            }
        }
    }

    /**
     * Catch order matters: recoverable auth errors map to cloudDisabled, verification mismatches
     * to verificationError, and everything else to downloadError.
     */
    internal fun downloadBackupInBackground(backupStorage: BackupStorage, dataType: DownloadDataType, googleAccountCredential: GoogleAccountCredential, restoreIdentityBackup: Boolean, localBackupStorageForVerification: BackupStorage? = null) {
        AsynchronousProvider.runInBackground() {
            try {

                // ensure we are trying to download the last backup of this data type
                val lastBackupFile = cloudStorage
                        .getFiles(googleAccountCredential)
                        .sortedByDescending { it.name }
                        .firstOrNull { dataType.containedInFilename(it.name) }

                if (lastBackupFile != null) {
                    // createEmptyBackupFile supplies the local target that receives the downloaded
                    // content.
                    cloudStorage.downloadFile(lastBackupFile.id, backupStorage.createEmptyBackupFile(), googleAccountCredential)

                    // Identity restore happens before verification, so a failed verification still
                    // leaves the identity data restored.
                    if (dataType == DownloadDataType.ENCRYPTED) {
                        if (restoreIdentityBackup) {
                            restoreIdentityData(backupStorage)
                        }

                        localBackupStorageForVerification?.let{
                            verifyBackup(backupStorage, it)
                        }
                    }

                    AsynchronousProvider.runOnMain {
                        // Reading the data happens on the main thread, and any failure there is
                        // reported as a decryption error instead of a download error.
                        try {
                            when (dataType) {
                                DownloadDataType.ENCRYPTED -> events.downloadEncryptedSuccessful(backupStorage.getData())
                                DownloadDataType.UNENCRYPTED -> events.downloadUnencryptedSuccessful(backupStorage.getData())
                            }
                        } catch (t: Throwable) {
                            events.decryptionError(t)
                        }
                    }
                } else {
                    AsynchronousProvider.runOnMain { events.downloadError(RuntimeException("backup does not exist")) }
                }
            } catch (authIOException: UserRecoverableAuthIOException) {
                AsynchronousProvider.runOnMain {
                    events.cloudDisabled()
                }

            } catch (e: VerificationException) {
                AsynchronousProvider.runOnMain {
                    with(events) { verificationError(e) }
                }
            } catch (t: Throwable) {
                AsynchronousProvider.runOnMain {
                    events.downloadError(t)
                }
            }
        }
    }

    /**
     * Overwrites identity values with those stored in the downloaded backup, for each identity key
     * it contains.
     */
    internal fun restoreIdentityData(backupStorage: BackupStorage) {
        val identityBackup = IdentityBackupProvider.createBackup()

        val identityBackupKeys = backupStorage.getAllIdentityItemKeys()
        identityBackupKeys.forEach { key ->
            identityBackup.setValue(key, backupStorage.getIdentityItemValue(key))
        }

    }

    /**
     * Identity data is checked first, and the first mismatch throws VerificationException.
     */
    internal fun verifyBackup(downloadedBackup: BackupStorage, localBackupStorageForVerification: BackupStorage) {
        verifyIdentityData(downloadedBackup, localBackupStorageForVerification)
        verifyWalletData(downloadedBackup, localBackupStorageForVerification)
    }

    /**
     * Values are compared for every local key after the key sets have been confirmed equal.
     */
    private fun verifyIdentityData(downloadedBackup: BackupStorage, localBackupStorageForVerification: BackupStorage) {
        val localIdentityKeys = localBackupStorageForVerification.getAllIdentityItemKeys()
        val remoteIdentityKeys = downloadedBackup.getAllIdentityItemKeys()
        verifyKeys(localIdentityKeys.toSet(), remoteIdentityKeys.toSet(), "Identity")

        localIdentityKeys.forEach { key ->
            if (downloadedBackup.getIdentityItemValue(key) != localBackupStorageForVerification.getIdentityItemValue(key)) throw VerificationException("Identity values for key $key do not match")
        }
    }

    /**
     * Compares the decrypted maps of both storages key by key, using value equality.
     */
    private fun verifyWalletData(downloadedBackup: BackupStorage, localBackupStorageForVerification: BackupStorage) {
        val localWalletData = localBackupStorageForVerification.getData()
        val remoteWalletData = downloadedBackup.getData()

        verifyKeys(localWalletData.keys, remoteWalletData.keys, "Wallet")
        val localWalletKeys = localWalletData.keys
        localWalletKeys.forEach { key ->
            if (remoteWalletData[key] != localWalletData[key]) {
                throw VerificationException("Wallet values for key $key do not match")
            }
        }
    }

    /**
     * Both key sets must be non-empty and equal; for example, local {a, b} and remote {a} produce
     * "Wallet keys do not match: local[a, b] remote[a]".
     */
    private fun verifyKeys(localKeys: Set<String>, remoteKeys: Set<String>, assertionLabel: String) {
        if (localKeys.isEmpty()) throw VerificationException("no $assertionLabel keys found locally")
        if (remoteKeys.isEmpty()) throw VerificationException("no $assertionLabel keys found remotely")
        if (localKeys != remoteKeys) {
            val localKeysStr = localKeys.reduce { acc, s -> "$acc, $s" }
            val remoteKeysStr = remoteKeys.reduce { acc, s -> "$acc, $s" }
            val errorStr = "$assertionLabel keys do not match: local[${localKeysStr}] remote[${remoteKeysStr}]"
            throw VerificationException(errorStr)
        }
    }

    private companion object {
        /**
         * OAuth scope that limits Drive access to the app-specific data folder, used for every
         * credential request.
         */
        const val DRIVE_APPDATA = "https://www.googleapis.com/auth/drive.appdata"
        /**
         * Extension used only in the local cleanup patterns, directly and with a .lock suffix.
         */
        const val DATA_FILE_NAME_EXT = ".realm"
    }

}
