package com.valvatia.wallet.backup.utilities

/**
 * Supplies the timestamp that names each uploaded backup file.
 */
interface TimestampProvider {
    fun getTimestamp(): Long
}
