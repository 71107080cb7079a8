/*
 * Implements the Logger interface by sending each message to Timber at the matching level,
 * prefixed with "[Logger]" so these lines can be told apart.
 */
package com.valvatia.ignitev2.orchestrator.tools.logging

import com.valvatia.identity.Logger
import timber.log.Timber

/**
 * Forwards log messages to Timber
 */
class LocalLoggingProvider: Logger {
    override fun debug(message: String) {
        Timber.d("[Logger] $message")
    }

    override fun info(message: String) {
        Timber.i("[Logger] $message")
    }

    override fun warn(message: String) {
        Timber.w("[Logger] $message")
    }

    override fun error(message: String) {
        Timber.e("[Logger] $message")
    }
}
