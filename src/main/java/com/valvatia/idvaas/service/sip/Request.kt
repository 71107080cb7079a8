/*
 * Holds the payload under "request" in that nested JSON shape.
 */
package com.valvatia.idvaas.service.sip

data class Request(
    val payload: Payload
)
