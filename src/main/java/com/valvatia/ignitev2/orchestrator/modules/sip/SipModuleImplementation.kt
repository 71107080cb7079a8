/*
 * Resolves a token into a verify request by reading the scope request path from the token and
 * fetching that scope request through the provided service. If the request is still waiting for
 * the user, it is acknowledged before returning. The token string is sent with both calls. Bad
 * tokens, payment requests and service errors all come back as a Fail rather than an exception,
 * with parseError choosing the error kind.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip

import androidx.annotation.VisibleForTesting
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.InternalCivicVerifyError
import com.valvatia.ignitev2.orchestrator.internalCivicVerifyError_invalidToken
import com.valvatia.ignitev2.orchestrator.internalCivicVerifyError_networkConnectionError
import com.valvatia.ignitev2.orchestrator.internalCivicVerifyError_systemError
import com.valvatia.ignitev2.orchestrator.internalCivicVerifyError_unsupportedRequest
import com.valvatia.ignitev2.orchestrator.modules.ModuleEvent
import com.valvatia.ignitev2.orchestrator.modules.VerifyRequestSpec
import com.valvatia.ignitev2.orchestrator.modules.VerifyRequestStatus
import com.valvatia.ignitev2.orchestrator.modules.VerifyScopeRequest
import com.valvatia.ignitev2.orchestrator.modules.sip.models.Token
import com.valvatia.ignitev2.orchestrator.modules.sip.models.mapStatus
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleService
import com.valvatia.ignitev2.orchestrator.modules.sip.networking.SipModuleServiceProvider
import com.valvatia.ignitev2.orchestrator.tools.networking.ServiceError
import com.valvatia.ignitev2.orchestrator.tools.logging.LoggingProvider

class SipModuleImplementation(sipModuleServiceProvider: SipModuleServiceProvider) : SipModule {
    /**
     * Taken from the provider once at construction, and every fetch and acknowledge call in this
     * class goes through it.
     */
    private var sipModuleService: SipModuleService = sipModuleServiceProvider.sipModuleService

    override fun getRequest(token: String): Result<VerifyRequestSpec, InternalCivicVerifyError> {
        val tokenModel = Token(jwtToken = token)

        // A null sub claim, or any exception while splitting, Base64-decoding or parsing the
        // token, ends the call with invalidToken, so an unreadable token makes no network request.
        val scopeRequestResultUrl = try {
            tokenModel.getScopeRequestUrl() ?: return Fail(internalCivicVerifyError_invalidToken)
        } catch (e: Exception) {
            return Fail(internalCivicVerifyError_invalidToken)
        }

        log("Requesting with url: $scopeRequestResultUrl")

        sipModuleService.fetchScopeRequest(scopeRequestResultUrl, tokenModel.jwtToken).also { scopeRequestResult ->
            when (scopeRequestResult) {
                is Success -> {
                    val scopeRequestResults = scopeRequestResult.value

                    // Checked before the status, so a request with a payment component is rejected
                    // as unsupported whatever state it is in.
                    if (scopeRequestResults.containsPaymentComponent) {
                        return Fail(internalCivicVerifyError_unsupportedRequest)
                    }

                    log("Scope request status: ${scopeRequestResults.status}")

                    // Only awaiting-user requests are acknowledged; for example
                    // verification-success maps to SUCCESS and is returned as fetched, with no
                    // second call.
                    return when (scopeRequestResults.mapStatus()) {
                        VerifyRequestStatus.AWAITING_USER -> {
                            // The acknowledge call's success or failure becomes the result of
                            // getRequest.
                            acknowledge(tokenModel, scopeRequestResultUrl, scopeRequestResults.statusUrl)
                        }

                        // Any other status is passed on without acknowledging
                        else -> Success(
                            VerifyScopeRequest(tokenModel.jwtToken, scopeRequestResultUrl, scopeRequestResults)
                        )
                    }
                }

                is Fail -> {
                    // Fetch failures are logged against the scope request url and mapped to an
                    // error kind.
                    return parseError(scopeRequestResult.value, scopeRequestResultUrl)
                }
            }
        }
    }

    override fun onEvent(event: ModuleEvent) {
    }

    override fun initialize() {
    }

    private fun log(message: String) {
        LoggingProvider.debug(message)
    }

    /**
     * Sends the acknowledgement to the fetched status url. On success the response value replaces
     * the fetched result, while the token and original scope request url stay in the spec.
     */
    private fun acknowledge(tokenModel: Token, scopeRequestResultUrl: String, statusUrl: String): Result<VerifyRequestSpec, InternalCivicVerifyError> {
        log("Acknowledging scope request with url: $scopeRequestResultUrl")
        when (val acknowledgeResult = sipModuleService.acknowledge(tokenModel.jwtToken, statusUrl)) {
            is Success -> {
                return Success(
                    VerifyScopeRequest(tokenModel.jwtToken, scopeRequestResultUrl, acknowledgeResult.value)
                )
            }

            is Fail -> {
                return parseError(acknowledgeResult.value, scopeRequestResultUrl)
            }
        }
    }

    /**
     * Server responses with status 401 or 403 become invalidToken, and any other status, for
     * example 500, becomes systemError. Every HTTP-level error, including an unparseable response,
     * becomes networkConnectionError. The path only appears in the log.
     */
    @VisibleForTesting
    internal fun parseError(error: ServiceError, path: String): Result<VerifyRequestSpec, InternalCivicVerifyError> {
        when (error) {
            is ServiceError.Server -> {
                LoggingProvider.error("Server error calling: [${path}]: [${error.serverError}]")
                return when (error.serverError.statusCode) {
                    401, 403 -> {
                        return Fail(internalCivicVerifyError_invalidToken)
                    }

                    else -> {
                        return Fail(internalCivicVerifyError_systemError)
                    }
                }
            }

            is ServiceError.Http -> {
                LoggingProvider.error("HTTP error calling: [${path}]: [${error.httpError}]")
                return Fail(internalCivicVerifyError_networkConnectionError)
            }
        }
    }
}
