package com.valvatia.idvaas.shared.util

/**
 * The listener Logger forwards each message to, one method per level.
 */
interface InternalLogger {
    fun debug(message: String)
    fun info(message: String)
    fun warn(message: String)
    fun error(message: String)
}
