/*
 * Meta together with an optional list of claims that an acceptable credential must meet.
 */
package com.valvatia.idvaas.service.sip

data class Constraints(
    val meta: Meta,
    val claims: List<Claim>? = null
)
