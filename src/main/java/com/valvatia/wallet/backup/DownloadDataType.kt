package com.valvatia.wallet.backup

// Since the download realm file names are different to the ones created, we define a different enum type.
enum class DownloadDataType(val label: String) {
    ENCRYPTED("backup_download"),
    UNENCRYPTED("unencrypted_download"),
}
