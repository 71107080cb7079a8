/*
 * Carries a nullable authentication flag, keeping absent separate from true and false.
 */
package com.valvatia.idvaas.flow

internal data class DSRPayload(
    val authentication: Boolean?
)
