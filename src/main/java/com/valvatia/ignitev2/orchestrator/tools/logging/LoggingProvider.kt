package com.valvatia.ignitev2.orchestrator.tools.logging

import com.valvatia.identity.Logger

/**
 * Process-wide logger of the verify flow; messages are dropped until [set] is called.
 */
object LoggingProvider {
    private var logger: Logger? = null

    fun set(logger: Logger) {
        this.logger = logger
    }

    fun debug(message: String) {
        logger?.debug(message)
    }

    fun error(message: String) {
        logger?.error(message)
    }
}
