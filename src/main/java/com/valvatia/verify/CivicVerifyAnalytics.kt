package com.valvatia.verify

/**
 * Optional hook; if the config is given none, analytics stays null.
 */
interface CivicVerifyAnalytics {
    /** Implement this method if you would like to track SDK events. */
    fun trackEvent(name: String, vararg properties: Pair<String, String>)
}
