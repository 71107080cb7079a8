/*
 * Describes an app by id, name, logo, description and primary and secondary colors, serializable
 * with kotlinx.serialization.
 */
package com.valvatia.credentialwallet.interfaces

import kotlinx.serialization.Serializable

@Serializable
data class App(
        val id: String,
        val name: String,
        val logo: String,
        val description: String,
        val primaryColor: String,
        val secondaryColor: String
) {
    companion object
}
