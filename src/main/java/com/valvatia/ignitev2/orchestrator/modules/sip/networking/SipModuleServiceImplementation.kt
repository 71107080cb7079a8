/*
 * Implements SipModuleService by running SipRetrofit calls synchronously and turning each HTTP
 * outcome into a Result. Both public methods add a Bearer Authorization header and the current
 * flow identifier. They then share handleNetworkResponse, each passing it the same error-body
 * parser as a lambda. Error bodies are decoded with the converter of the shared
 * SipRetrofit.retrofit instance, so SipRetrofit.getSipRetrofit must have run first. A successful
 * String body is then handed to scopeRequestResultFromResponseBody.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.networking

import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.modules.sip.models.AcknowledgeRequest
import com.valvatia.ignitev2.orchestrator.modules.sip.models.ScopeRequestResult
import com.valvatia.ignitev2.orchestrator.modules.sip.models.scopeRequestResultFromResponseBody
import com.valvatia.ignitev2.orchestrator.tools.flowidentifier.FlowIdentifierProvider
import com.valvatia.ignitev2.orchestrator.tools.networking.HttpError
import com.valvatia.ignitev2.orchestrator.tools.networking.ServerErrorResult
import com.valvatia.ignitev2.orchestrator.tools.networking.ServiceError
import java.io.IOException
import retrofit2.Call
import retrofit2.Response

class SipModuleServiceImplementation(
    private var sipRetrofit: SipRetrofit
) : SipModuleService {

    /**
     * Fetches a scope request with GET from the given full URL. A non-2xx reply becomes
     * ServiceError.Server, falling back to the HTTP code and message when there is no error body
     * or it cannot be decoded; for example, a bare 404 gives ServerErrorResult(404, response
     * message).
     */
    override fun fetchScopeRequest(url: String, jwtToken: String): Result<ScopeRequestResult, ServiceError> {
        return sipRetrofit.getScopeRequest(
            url,
            "Bearer $jwtToken",
            flowId = FlowIdentifierProvider.identifier
        ).handleNetworkResponse {  response->
            response.errorBody()?.let {
                try {
                    // A null conversion and an IOException while reading the body both fall back
                    // to the status code and message.
                    val error = SipRetrofit.retrofit.responseBodyConverter<ServerErrorResult>(
                        ServerErrorResult::class.java,
                        arrayOfNulls<Annotation>(0)
                    ).convert(it)

                    ServiceError.Server(
                        error ?: ServerErrorResult(
                            statusCode = response.code(),
                            message = response.message()
                        )
                    )
                } catch (e: IOException) {
                    ServiceError.Server(
                        ServerErrorResult(
                            statusCode = response.code(),
                            message = response.message()
                        )
                    )
                }
            }  ?: ServiceError.Server(
                ServerErrorResult(
                    statusCode = response.code(),
                    message = response.message()
                )
            )
        }.mapSuccessToResult {
            scopeRequestResultFromResponseBody(it)
        }
    }

    /**
     * Sends AcknowledgeRequest.getRequest() with PUT to statusUrl; error mapping and body parsing
     * match fetchScopeRequest.
     */
    override fun acknowledge(jwtToken: String, statusUrl: String): Result<ScopeRequestResult, ServiceError> {
        return sipRetrofit.acknowledgeScopeRequest(
            url = statusUrl,
            "Bearer $jwtToken",
            flowId = FlowIdentifierProvider.identifier,
            acknowledgeRequest = AcknowledgeRequest.getRequest()
        ).handleNetworkResponse {  response->
            response.errorBody()?.let {
                try {
                    val error = SipRetrofit.retrofit.responseBodyConverter<ServerErrorResult>(
                        ServerErrorResult::class.java,
                        arrayOfNulls<Annotation>(0)
                    ).convert(it)

                    ServiceError.Server(
                        error ?: ServerErrorResult(
                            statusCode = response.code(),
                            message = response.message()
                        )
                    )
                } catch (e: IOException) {
                    ServiceError.Server(
                        ServerErrorResult(
                            statusCode = response.code(),
                            message = response.message()
                        )
                    )
                }
            }  ?: ServiceError.Server(
                ServerErrorResult(
                    statusCode = response.code(),
                    message = response.message()
                )
            )
        }.mapSuccessToResult {
            scopeRequestResultFromResponseBody(it)
        }
    }

    /**
     * Calls execute(), which blocks the calling thread until the reply arrives. Any exception is
     * reported as unableToParseResponseData, including one thrown by parseError itself, such as
     * reading an unset SipRetrofit.retrofit.
     */
    private fun <T: Any> Call<T>.handleNetworkResponse(parseError: (Response<T>) -> ServiceError): Result<T, ServiceError> {
        try {
            // A Retrofit Call can be executed only once; each caller passes a freshly created one.
            val response: Response<T> = execute()
            if (response.isSuccessful) {
                response.body()?.let { bodyData ->
                    return Success(bodyData)
                }
            } else {
                return Fail(parseError(response))
            }
        } catch (e: Exception) {
            return Fail(ServiceError.Http(HttpError.unableToParseResponseData))
        }
        // A successful response without a body cannot be parsed
        return Fail(ServiceError.Http(HttpError.unableToParseResponse))
    }
}
