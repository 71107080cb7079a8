/*
 * Holds a phone number as country, dial code and digits, with line type defaulting to "mobile".
 */
package com.valvatia.idvaas.flow.phone

data class PhoneNumber(
    val country: String,
    val countryCode: String,
    val number: String,
    @Suppress("UNUSED") val lineType: String = "mobile"
)
