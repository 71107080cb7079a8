/*
 * Serializable pair of a requesterId and an App, so App must also be serializable.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class RequesterInfo(
        val requesterId: String,
        val app: App
) {
    companion object
}
