/*
 * Declares four log levels, each accepting any value, null included.
 */
package com.valvatia.credentialwallet.interfaces

interface LoggingInterface {
    fun debug(data: Any?)
    fun info(data: Any?)
    fun error(data: Any?)
    fun warn(data: Any?)
}
