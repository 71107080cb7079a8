/*
 * Declares cloud backup operations, each authorised by the passed Google account credential, with
 * remote files addressed by the ids that listing provides.
 */
package com.valvatia.wallet.backup.cloud

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential

interface CloudStorage {

    fun uploadFile(
        uploadFile: UploadFile,
        credential: GoogleAccountCredential
    ): String

    fun getFiles(credential: GoogleAccountCredential): List<CloudFile>

    fun removeFile(fileId: String, credential: GoogleAccountCredential)

    fun downloadFile(fileId: String, to: String, credential: GoogleAccountCredential)

}
