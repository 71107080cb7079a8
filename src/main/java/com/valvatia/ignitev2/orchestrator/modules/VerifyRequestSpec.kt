/*
 * Common shape that lets callers read any verification request's token, status and identity the
 * same way.
 */
package com.valvatia.ignitev2.orchestrator.modules

abstract class VerifyRequestSpec {
    abstract val token: String
    abstract val dsr: String
    abstract val identifier: String
    abstract val url: String

    abstract val status: VerifyRequestStatus
}
