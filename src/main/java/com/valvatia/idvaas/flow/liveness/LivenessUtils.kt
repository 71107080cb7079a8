/*
 * Formats a positive number of seconds as zero-padded minutes and seconds, so 75 becomes "01:15";
 * zero or negative gives an empty string.
 */
package com.valvatia.idvaas.flow.liveness

fun Int.toMinutesSeconds() = if (this <= 0) {
    ""
} else {
    val minutes = this / 60

    val minutesPadded = minutes.toString().padStart(2, '0')

    val seconds = (this % 60).toString().padStart(2, '0')

    "$minutesPadded:$seconds"
}
