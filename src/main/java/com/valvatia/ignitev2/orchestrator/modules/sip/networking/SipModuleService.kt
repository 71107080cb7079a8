/*
 * Declares the two scope-request calls, fetching and acknowledging, each yielding a Result of
 * ScopeRequestResult or ServiceError.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.networking

import com.valvatia.idvaas.shared.util.Result
import com.valvatia.ignitev2.orchestrator.modules.sip.models.ScopeRequestResult
import com.valvatia.ignitev2.orchestrator.tools.networking.ServiceError

interface SipModuleService {
    fun fetchScopeRequest(url: String, jwtToken: String): Result<ScopeRequestResult, ServiceError>

    /**
     * Unlike fetchScopeRequest, the token comes first and the URL second.
     */
    fun acknowledge(jwtToken: String, statusUrl: String): Result<ScopeRequestResult, ServiceError>
}
