/*
 * Fetches a scope request for the request's DSR type through the manager's SIP service. That
 * service must be set first, as SipServiceUpdater does; otherwise a "sipService is missing"
 * failure comes back.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.service.sip.SipCredentials
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result

class ScopeRequestFetcher(
    private val manager: FlowManager,
    private val internalSDKRequest: InternalSDKRequest
) : (Unit) -> Result<String, InternalSDKError> {

    override fun invoke(notUsed: Unit): Result<String, InternalSDKError> = manager.sipService?.fetchScopeRequest(
        SipCredentials.getSipDsrRequest("YOUR_SIP_APP_ID", internalSDKRequest.dsrType)
    ) ?: Fail(InternalSDKError(InternalSDKError.ErrorCode.InternalError, "sipService is missing"))
}
