package com.valvatia.credentialwalletsdk

import com.valvatia.credentialwallet.interfaces.DsrResponseEventType

/**
 * Body of the "event" request that buildDsrResponse produces; Gson may leave either field null.
 */
data class Event(
    val eventType: DsrResponseEventType?,
    val payload: ResponsePayload?
)
