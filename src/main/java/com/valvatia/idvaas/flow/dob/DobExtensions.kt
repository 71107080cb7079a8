/*
 * Converts dates of birth between "MMM dd, yyyy" text, Joda LocalDate and (year, month, day)
 * triples.
 */
package com.valvatia.idvaas.flow.dob

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

internal val dateTimeFormatter = DateTimeFormat.forPattern("MMM dd, yyyy")

/**
 * Triple(1990, 3, 5) becomes "Mar 05, 1990" in an English locale.
 */
internal fun Triple<Int, Int, Int>.toDateString() =
    LocalDate(this.first, this.second, this.third).toString(dateTimeFormatter)

internal fun String.toDateTriple() = toDobLocalDate()
    .let { Triple(it.year, it.monthOfYear, it.dayOfMonth) }

/**
 * Text that does not match the pattern makes parse throw.
 */
internal fun String.toDobLocalDate() = LocalDate.parse(this, dateTimeFormatter)
