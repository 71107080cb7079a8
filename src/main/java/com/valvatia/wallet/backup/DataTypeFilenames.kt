/*
 * Builds realm file names from type labels and tests existing names by substring.
 */
@file:JvmName("DataTypeKt")

package com.valvatia.wallet.backup

const val BACKUP_FILE_LOCK_SUFFIX = ".realm.lock"
const val BACKUP_FILE_SUFFIX = ".realm"

fun DataType.createFilename(): String {
    return "${this.label}${BACKUP_FILE_SUFFIX}"
}

/**
 * This is a substring match, so DataType.ENCRYPTED ("backup") also matches
 * "backup_download.realm".
 */
fun DataType.containedInFilename(filename: String): Boolean {
    return filename.contains(this.label)
}

fun DownloadDataType.createFilename(): String {
    return "${this.label}${BACKUP_FILE_SUFFIX}"
}

/**
 * Checks against the upload labels, so DownloadDataType.ENCRYPTED is also true for "backup.realm".
 */
fun DownloadDataType.containedInFilename(filename: String): Boolean {
    return when(this) {
        DownloadDataType.ENCRYPTED -> DataType.ENCRYPTED.containedInFilename(filename)
        DownloadDataType.UNENCRYPTED -> DataType.UNENCRYPTED.containedInFilename(filename)
    }
}
