/*
 * Immutable verification request whose fields are all fixed at construction.
 */
package com.valvatia.ignitev2.orchestrator.modules

data class VerifyRequest(
    override val token: String,
    override val dsr: String,
    override val identifier: String,
    override val url: String,
    override val status: VerifyRequestStatus
) : VerifyRequestSpec()
