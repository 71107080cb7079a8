/*
 * Lists four response categories: event, evidence, payload and unknown, with no string values.
 */
package com.valvatia.identity

enum class ResponseCategory {
    EVENT,
    EVIDENCE,
    PAYLOAD,
    UNKNOWN
}
