package com.valvatia.wallet.backup

// Kinds of backup data; the label is used to name the backup realm file.
enum class DataType(val label: String) {
    ENCRYPTED("backup"),
    UNENCRYPTED("unencrypted")
}
