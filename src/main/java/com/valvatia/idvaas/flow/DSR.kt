/*
 * Holds an optional payload, so a null payload is allowed.
 */
package com.valvatia.idvaas.flow

internal data class DSR(
    val payload: DSRPayload?
)
