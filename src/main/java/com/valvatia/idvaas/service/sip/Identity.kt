/*
 * Nests the request under "identity" in the Components JSON shape.
 */
package com.valvatia.idvaas.service.sip

data class Identity(
    val request: Request
)
