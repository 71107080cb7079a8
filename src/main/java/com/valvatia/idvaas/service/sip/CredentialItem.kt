/*
 * One requested credential, with its identifier and optional constraints.
 */
package com.valvatia.idvaas.service.sip

data class CredentialItem(
    val constraints: Constraints?,
    val credential: String,
    val identifier: String
)
