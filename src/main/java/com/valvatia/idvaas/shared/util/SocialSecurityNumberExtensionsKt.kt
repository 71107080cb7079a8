/*
 * Validates nine-digit strings and slices them into three fixed-position parts.
 */
package com.valvatia.idvaas.shared.util

fun String.isValidSSN() = this.isNotEmpty() and this.isNotBlank() and (this.length == 9) and Regex("""[0-9]+""").matches(this)

/**
 * E.g. "123456789" gives "123", "45" and "6789".
 */
fun String.extractArea() = this.slice(0..2)
fun String.extractGroup() = this.slice(3..4)
fun String.extractSerial() = this.slice(5..8)
