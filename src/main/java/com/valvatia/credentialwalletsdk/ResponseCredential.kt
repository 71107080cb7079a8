/*
 * Models one credential record with a Gson claim map, issuer, types and timestamps; expirationDate
 * and granted are typed Any, so callers must check their runtime type.
 */
package com.valvatia.credentialwalletsdk

import com.google.gson.internal.LinkedTreeMap

data class ResponseCredential(
    val _id: String,
    val claim: LinkedTreeMap<String, Any>,
    val createdAt: String,
    val deletedAt: Int,
    val expirationDate: Any,
    val granted: Any,
    val id: String,
    val identifier: String,
    val issuanceDate: String,
    val issuer: String,
    val type: List<String>,
    val updatedAt: String,
    val user_id: String,
    val version: String
)
