/*
 * Named HTTP status codes; ServiceError matches its status code against the 401, 404, 409 and 410
 * entries to choose a specific error code.
 */
package com.valvatia.idvaas.service.sip

object HttpStatus {
    const val SUCCESS_OK = 200
    const val SUCCESS_ACCEPTED = 202

    const val ERROR_BAD_REQUEST = 400
    const val ERROR_UNAUTHORIZED = 401
    const val ERROR_NOT_FOUND = 404
    const val ERROR_CONFLICT = 409
    const val ERROR_GONE = 410
    const val ERROR_INTERNAL_SERVER = 500
    const val ERROR_GATEWAY_TIMEOUT = 504
}
