package com.valvatia.credentialwallet.interfaces

/**
 * Both fields are non-null, so every requesterId must come with an app.
 */
data class RequesterInfo(
        val requesterId: String,
        val app: App
) {
    companion object
}
