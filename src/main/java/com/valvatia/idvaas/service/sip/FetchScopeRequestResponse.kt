/*
 * Response of the scope request call, wrapping the returned components.
 */
package com.valvatia.idvaas.service.sip

data class FetchScopeRequestResponse(val components: ComponentsResponse)
