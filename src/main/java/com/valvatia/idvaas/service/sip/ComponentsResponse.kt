/*
 * Gson model that wraps the identity part of a components response.
 */
package com.valvatia.idvaas.service.sip

data class ComponentsResponse(
    val identity: IdentityResponse
)
