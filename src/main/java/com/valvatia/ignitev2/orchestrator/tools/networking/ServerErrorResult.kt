/*
 * Pairs a server status code with a message that may be null.
 */
package com.valvatia.ignitev2.orchestrator.tools.networking

data class ServerErrorResult(val statusCode: Int, val message: String?)
