/*
 * Holds the token and uuid pair returned when fetching an auth token.
 */
package com.valvatia.idvaas.service.sip

data class FetchAuthTokenResponse(val token: String, val uuid: String)
