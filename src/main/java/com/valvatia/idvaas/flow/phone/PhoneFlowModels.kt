/*
 * Joins a phone number's country code and digits, with no separator, for display.
 */
package com.valvatia.idvaas.flow.phone

internal fun PhoneNumber.toDisplayString() = countryCode + number
