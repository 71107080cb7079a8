/*
 * Fetches a scope request through sipRetrofit and turns the outcome into a Result.
 * fetchScopeRequest builds the call with the external IDs held in HeaderCache and hands it to
 * handleNetworkResponse. It also supplies an error mapper that parses the error body into a
 * ServiceError. On success only the identity request is kept, as a string. A successful response
 * also overwrites HeaderCache.externalId from its header, so later calls send the value the server
 * returned.
 */
package com.valvatia.idvaas.service.sip

import com.valvatia.idvaas.shared.HeaderCache
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import retrofit2.Call
import retrofit2.Response
import java.io.IOException

internal class SipServiceImplementation(
    private var sipRetrofit: SipRetrofit
): SipService {
    override fun fetchScopeRequest(request: FetchDsrRequest): Result<String, InternalSDKError> {
        return handleNetworkResponse(sipRetrofit.getScopeRequest(
            externalId = HeaderCache.externalId,
            externalUserId = HeaderCache.externalUserId,
            fetchDsrRequest = request
        )) { errorResponse ->
            (errorResponse.errorBody()?.let {
                // The converter comes from the shared SipRetrofit.retrofit instance, not from the
                // injected sipRetrofit.
                val converter = SipRetrofit.retrofit.responseBodyConverter<ServiceError>(
                    ServiceError::class.java,
                    arrayOfNulls<Annotation>(0)
                )
                // Every parse failure, including a null result or a missing body, falls back to a
                // bad-request ServiceError, so the mapper yields an error instead of throwing.
                try {
                    converter.convert(it) ?: ServiceError(HttpStatus.ERROR_BAD_REQUEST, "Could not parse error body")
                } catch (exception: IOException) {
                    ServiceError(HttpStatus.ERROR_BAD_REQUEST, "Could not parse error body - IOException")
                } catch (exception: RuntimeException) {
                    ServiceError(HttpStatus.ERROR_BAD_REQUEST, "Could not parse error body")
                }
            } ?: ServiceError(
                HttpStatus.ERROR_BAD_REQUEST,
                "Could not parse error body - missing errorbody"
            )).mapToIdentityCaptureError()
        }
            .mapSuccess {
                it.components.identity.request.toString()


            }
    }

    private fun <T> handleNetworkResponse(
        call: Call<T>,
        mapError: (Response<T>) -> InternalSDKError,
    ): com.valvatia.idvaas.shared.util.Result<T, InternalSDKError> {
        return try {
            // execute() runs the request synchronously on the calling thread.
            val response = call.execute()
            if (response.isSuccessful) {
                response.headers()[HeaderCache.EXTERNAL_ID_KEY]?.let { externalId ->
                    HeaderCache.externalId = externalId
                }
                // A successful status with a null body is reported as a NetworkError Fail rather
                // than a Success.
                response.body()?.let {
                    com.valvatia.idvaas.shared.util.Success(it)
                } ?: run {
                    com.valvatia.idvaas.shared.util.Fail(
                        InternalSDKError(
                            InternalSDKError.ErrorCode.NetworkError,
                            "Body is Missing",

                            )
                    )
                }
            } else {
                com.valvatia.idvaas.shared.util.Fail(mapError(response))
            }
        } catch (exception: Exception) {
            // Any exception from execute() or from mapError becomes a NetworkError carrying the
            // exception message, or a fixed text when the message is null.
            com.valvatia.idvaas.shared.util.Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.NetworkError,
                 exception.message?: "No exception Message"
                )
            )
        }
    }
}
