/*
 * Forwards debug, info, warn and error messages to one InternalLogger; until setLoggingListener is
 * called every message is dropped, and a later call replaces the listener.
 */
package com.valvatia.idvaas.shared.util

object Logger {

    private var loggingEvent: InternalLogger? = null

    fun setLoggingListener(listener: InternalLogger) {
        loggingEvent = listener
    }

    @JvmStatic
    fun debug(message: String) {
        loggingEvent?.debug(message)
    }

    @JvmStatic
    fun info(message: String) {
        loggingEvent?.info(message)
    }

    @JvmStatic
    fun warn(message: String) {
        loggingEvent?.warn(message)
    }

    @JvmStatic
    fun error(message: String) {
        loggingEvent?.error(message)
    }
}
