/*
 * Splits failures into server-reported results and HTTP-level errors.
 */
package com.valvatia.ignitev2.orchestrator.tools.networking

sealed class ServiceError {
    data class Server(val serverError: ServerErrorResult) : ServiceError()
    data class Http(val httpError: HttpError) : ServiceError()
}
