/*
 * Holds one readable text summary of the constraints that failed.
 */
package com.valvatia.identity

data class ConstraintsFailedSummary(
        val readableSummary: String
)
