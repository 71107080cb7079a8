/*
 * Request body for the scope request endpoint, made of the app plus the requested components.
 */
package com.valvatia.idvaas.service.sip

data class FetchDsrRequest(
    val app: App,
    val components: Components
)
