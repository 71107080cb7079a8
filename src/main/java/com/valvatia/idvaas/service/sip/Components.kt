package com.valvatia.idvaas.service.sip

/**
 * Request-side counterpart of ComponentsResponse, giving the JSON shape
 * components.identity.request.payload.
 */
data class Components(
    val identity: Identity
)
