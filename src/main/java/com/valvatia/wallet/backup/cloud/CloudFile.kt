/*
 * Holds one remote file's id and name as returned by a listing.
 */
package com.valvatia.wallet.backup.cloud

data class CloudFile(val id: String, val name: String)
