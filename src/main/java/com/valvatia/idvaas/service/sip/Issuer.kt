/*
 * Issuer constraint holding a Condition under the backtick-escaped field name is.
 */
package com.valvatia.idvaas.service.sip

data class Issuer(
    val `is`: Condition,
)
