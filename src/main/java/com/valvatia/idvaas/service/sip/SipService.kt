/*
 * Fetches a scope request for a built request body, returning a Result typed over String and
 * InternalSDKError.
 */
package com.valvatia.idvaas.service.sip

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface SipService {
    fun fetchScopeRequest(request: FetchDsrRequest): Result<String, InternalSDKError>
}
