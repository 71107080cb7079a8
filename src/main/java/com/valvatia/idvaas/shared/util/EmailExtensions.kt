package com.valvatia.idvaas.shared.util

/**
 * Only checks for an @ followed later by a dot.
 */
fun String.isValidEmail(): Boolean =
    this.isNotEmpty() && !isBlank() && contains("@") && substringAfter("@").contains(".")

fun String.extractUserName(): String = this.substringBefore("@")

fun String.extractDomain(): String = this.substringAfter("@").substringBefore(".")

fun String.extractTld(): String = this.substringAfter("@").substringAfter(".")
