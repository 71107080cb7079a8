package com.valvatia.identity

/**
 * Receives the SDK's log messages, one call per level.
 */
interface Logger {
    fun debug(message: String)
    fun info(message: String)
    fun warn(message: String)
    fun error(message: String)
}
