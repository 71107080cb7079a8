/*
 * Serializable user identity: a user id and a list of backup key strings.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class UserIdentity(
    val userId: String,
    val backupKey: List<String>,
) {
    companion object
}
