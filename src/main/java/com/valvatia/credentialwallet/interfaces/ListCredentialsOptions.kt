/*
 * Options for listing credentials: skipUpdate is required, and the other two flags are nullable.
 */
package com.valvatia.credentialwallet.interfaces

data class ListCredentialsOptions(
    val skipUpdate: Boolean,
    val removeNonRetryableFailedProcesses: Boolean?,
    val filterDuplicatedFailed: Boolean?,
) {
    companion object {
    }
}
