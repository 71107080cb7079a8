/*
 * A contract for recording a named event with any number of string key-value properties.
 */
package com.valvatia.identity

interface Analytics {
    fun trackEvent(eventName: String, vararg properties: Pair<String, String>)
}
