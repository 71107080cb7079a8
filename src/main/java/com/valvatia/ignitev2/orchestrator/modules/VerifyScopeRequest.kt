/*
 * Presents a scope request result as a verification request, storing only the token and URL
 * itself.
 */
package com.valvatia.ignitev2.orchestrator.modules

import com.valvatia.ignitev2.orchestrator.modules.sip.models.ScopeRequestResult
import com.valvatia.ignitev2.orchestrator.modules.sip.models.mapStatus

data class VerifyScopeRequest(
    override val token: String,
    override val url: String,

    var scopeRequest: ScopeRequestResult
) : VerifyRequestSpec() {
    /**
     * dsr, identifier and status are read from scopeRequest each time, so reassigning that var
     * changes all three at once.
     */
    override val dsr: String
        get() = scopeRequest.dsr

    override val identifier: String
        get() = scopeRequest.uuid

    override val status: VerifyRequestStatus
        get() = scopeRequest.mapStatus()
}
