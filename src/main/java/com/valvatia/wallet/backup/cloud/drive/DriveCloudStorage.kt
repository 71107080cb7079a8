/*
 * Implements the cloud backup operations on Google Drive, keeping files in the app-private
 * appDataFolder space. Each method builds its own Drive client from the passed credential,
 * application name and root URL, so calls share no client state. An upload first creates an empty
 * file to get an id, then sends the content. Listing, removal and download work with the ids that
 * listing returns.
 */
package com.valvatia.wallet.backup.cloud.drive

import com.valvatia.wallet.backup.cloud.CloudFile
import com.valvatia.wallet.backup.cloud.CloudStorage
import com.valvatia.wallet.backup.cloud.UploadFile
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import java.io.BufferedInputStream
import java.io.FileOutputStream

class DriveCloudStorage : CloudStorage {

    private val applicationName = "Civic"
    /**
     * Used both as the parent of uploaded files and as the space that getFiles searches, so the
     * listing shows the files stored here.
     */
    private val appDataFolder = "appDataFolder"
    /**
     * Drive's REST root; the system property drive.rootUrl points the client at another Drive server.
     */
    private val rootUrl = System.getProperty("drive.rootUrl") ?: Drive.DEFAULT_ROOT_URL

    override fun uploadFile(
        uploadFile: UploadFile,
        credential: GoogleAccountCredential
    ): String {

        val drive = Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credential
        ).setApplicationName(applicationName).setRootUrl(rootUrl).build()

        //google drive file (metadata)
        val fileMetadata: File = File()
            .setParents(listOf(appDataFolder))
            .setName(uploadFile.uploadFileName)

        //ask google to create the file (acquire fileId)
        val fileId: String = drive.files().create(fileMetadata).execute().id

        //fill the content of the file
        val updatedFileMetadata: File = File()
            .setName(fileMetadata.name)
        // No MIME type is passed, and java.io.File(URI) accepts only an absolute file: URI,
        // throwing IllegalArgumentException for any other.
        val content: FileContent = FileContent(null, java.io.File(uploadFile.localFile))
        // Returns the name from Drive's update response, not the file id created above.
        return drive.files().update(fileId, updatedFileMetadata, content).execute()
            .name
    }

    override fun getFiles(credential: GoogleAccountCredential): List<CloudFile> {
        val drive = Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credential
        ).setApplicationName(applicationName).setRootUrl(rootUrl).build()

        // Only the appDataFolder space is searched, and each result is reduced to its id and name.
        return drive.files().list()
            .setSpaces(appDataFolder)
            .execute().files.map { CloudFile(it.id, it.name) }
    }

    override fun removeFile(fileId: String, credential: GoogleAccountCredential) {
        val drive = Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credential
        ).setApplicationName(applicationName).setRootUrl(rootUrl).build()

        val request = drive.files().delete(fileId)
        request.execute()
    }

    override fun downloadFile(fileId: String, to: String, credential: GoogleAccountCredential) {
        val drive = Drive.Builder(
            NetHttpTransport(),
            GsonFactory(),
            credential
        ).setApplicationName(applicationName).setRootUrl(rootUrl).build()

        // Opening the output creates or truncates the file at the path to, and the nested use
        // blocks close the buffered, media and output streams in that order, even on failure.
        FileOutputStream(java.io.File(to)).use { output ->
            drive.files().get(fileId).executeMediaAsInputStream().use { input ->
                val buffer = ByteArray(1230)
                (input as? BufferedInputStream ?: BufferedInputStream(input)).use { bufferedInput ->
                    var bytesRead: Int = bufferedInput.read(buffer)
                    // With a non-empty buffer, read blocks until at least one byte arrives or
                    // returns -1 at end of stream, so the loop stops only when the download is
                    // finished.
                    while (bytesRead > 0) {
                        output.write(buffer, 0, bytesRead)
                        bytesRead = bufferedInput.read(buffer)
                    }
                    output.flush()
                }
            }
        }

    }
}
