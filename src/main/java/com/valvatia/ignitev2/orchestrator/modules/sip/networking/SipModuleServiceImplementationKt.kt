/*
 * Converts a response body string to ScopeRequestResult; the cast assumes
 * scopeRequestResultFromResponseBody returns Success, so only bodies it accepts may be passed.
 */
@file:JvmName("SipModuleServiceImplementationKt")

package com.valvatia.ignitev2.orchestrator.modules.sip.networking

import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.modules.sip.models.ScopeRequestResult
import com.valvatia.ignitev2.orchestrator.modules.sip.models.scopeRequestResultFromResponseBody

fun String.mapToScopeRequestResponseBody(): ScopeRequestResult {
    return (scopeRequestResultFromResponseBody(this) as Success).value
}
