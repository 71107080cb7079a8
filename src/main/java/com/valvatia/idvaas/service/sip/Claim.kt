/*
 * Pairs a claim path with its Condition; backticks allow the keyword is as the field name.
 */
package com.valvatia.idvaas.service.sip

data class Claim(
    val path: String,
    val `is`: Condition
)
