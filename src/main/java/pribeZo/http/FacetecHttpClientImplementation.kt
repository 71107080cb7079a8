/*
 * Sends the face-scan HTTP calls on one shared OkHttp client and turns their JSON replies into
 * response objects for a callback. A caller first sets the client, then fetches a session token,
 * and later posts a scan for enrollment or authentication. Both post paths share `postFaceResult`,
 * which reports the outcome asynchronously. If nothing has arrived after six seconds, it also
 * sends a still-uploading notice. `cancelPendingRequests` stops queued and running calls carrying
 * the service tag.
 */
package pribeZo.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.valvatia.identity.R
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class FacetecHttpClientImplementation {
    /**
     * The companion object is the `FacetecService` implementation, so all callers share the one
     * `httpClient` below.
     */
    companion object : FacetecService {

        /**
         * Every other method reads this, so `setHttpClient` must come first or the lateinit access
         * throws.
         */
        private lateinit var httpClient: OkHttpClient

        override fun setHttpClient(client: OkHttpClient) {
            httpClient = client
        }

        /**
         * Queued and running calls are collected into lists first and cancelled in a second pass;
         * only calls whose request tag equals `OK_HTTP_BUILDER_TAG` are touched.
         */
        override fun cancelPendingRequests() {
            val queuedCallsToCancel = ArrayList<Call>()
            for (call in httpClient.dispatcher.queuedCalls()) {
                // Each queued call needs a non-null tag; the `!!` throws on a call built without
                // one.
                if (call.request().tag()!! == FacetecService.OK_HTTP_BUILDER_TAG) {
                    queuedCallsToCancel.add(call)
                }
            }
            for (call in queuedCallsToCancel) {
                call.cancel()
            }
            val runningCallsToCancel = ArrayList<Call>()
            // The same tag match is applied to calls already in flight.
            for (call in httpClient.dispatcher.runningCalls()) {
                if (call.request().tag()!! == FacetecService.OK_HTTP_BUILDER_TAG) {
                    runningCallsToCancel.add(call)
                }
            }
            for (call in runningCallsToCancel) {
                call.cancel()
            }
        }

        override fun getSessionToken(
            request: FacetecHttpSessionRequest,
            callback: FacetecServiceCallback
        ) {
            doGetSessionToken(request.getSessionTokenRequest(), callback)
        }

        override fun postEnrollmentResult(
            context: Context,
            request: FacetecHttpRequest,
            callback: FacetecServiceCallback
        ) {
            // A null result from the request builder is passed on; `postFaceResult` reports it as
            // `failedToCreateRequest`.
            val enrollmentRequest: Request? = request.getEnrollmentRequest()
            postFaceResult(context, enrollmentRequest, callback)
        }

        override fun postAuthenticationResult(
            context: Context,
            request: FacetecHttpRequest,
            callback: FacetecServiceCallback
        ) {
            val authenticationRequest: Request? = request.getAuthenticationRequest()
            postFaceResult(context, authenticationRequest, callback)
        }

        @Suppress("TooGenericExceptionCaught")
        private fun postFaceResult(
            context: Context,
            request: Request?,
            facetecCallback: FacetecServiceCallback
        ) {
            // This is set once any final result is reported, so the delayed check below can tell
            // whether a result has already arrived.
            var callbackWasTriggered = false
            // With no request, the error is reported at once and no delayed still-uploading notice
            // is scheduled.
            if (request == null) {
                facetecCallback.onComplete(FacetecServiceFaceResponse.error(FacetecServiceError.failedToCreateRequest))
                return
            }

            Timber.d("Facetec request URL " + request.url)
            Timber.d("Facetec request is " + request.headers.names())

            // OkHttp calls `onResponse` for any HTTP status, so an error status is judged only by
            // the JSON body.
            httpClient.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    // The body is read fully into a string before closing, so parsing works on the
                    // string.
                    val responseBodyString: String? = response.body?.string()
                    response.body?.close()

                    try {
                        // Parse the JSON.
                        val responseJSON = JSONObject(responseBodyString)
                        val success = responseJSON.getBoolean("success")

                        // `scanResultBlob` is read before `success` is checked. A reply with
                        // `success` false but no blob therefore ends as
                        // `failedToDeserialiseResponse`, not `failedFaceCheck`.
                        val scanResultBlob = responseJSON.getString("scanResultBlob")
                        if (success) {
                            // `identityAuthToken` is only required when `success` is true; a
                            // missing key throws and becomes a deserialise error.
                            val identityAuthToken = responseJSON.getString("identityAuthToken")
                            facetecCallback.onComplete(
                                FacetecServiceFaceResponse.faceCheckSucceeded(
                                    identityAuthToken,
                                    scanResultBlob
                                )
                            )
                        } else {
                            facetecCallback.onComplete(FacetecServiceFaceResponse.error(FacetecServiceError.failedFaceCheck))
                        }
                        callbackWasTriggered = true
                    } catch (e: JSONException) {
                        facetecCallback.onComplete(FacetecServiceFaceResponse.error(FacetecServiceError.failedToDeserialiseResponse))
                        callbackWasTriggered = true
                        e.printStackTrace()
                        Timber.d("Exception raised while attempting to parse JSON result.")
                    }
                }

                // Every I/O failure, including a cancellation from `cancelPendingRequests`, is
                // reported as `networkError`.
                override fun onFailure(call: Call, e: IOException) {
                    Timber.d("Exception raised while attempting HTTPS call: " + e.message)
                    facetecCallback.onComplete(FacetecServiceFaceResponse.error(FacetecServiceError.networkError))
                    callbackWasTriggered = true
                }
            })

            // Report that the upload is still running if no result has arrived after a while.
            Handler(Looper.getMainLooper()).postDelayed(
                Runnable {
                    if (!callbackWasTriggered) {
                        facetecCallback.onComplete(FacetecServiceFaceResponse.stillUploading(
                            context.getString(R.string.liveness_still_uploading)))
                    }
                }, 6000
            )
        }

        @Suppress("TooGenericExceptionCaught")
        private fun doGetSessionToken(
            request: Request?,
            facetecCallback: FacetecServiceCallback
        ) {
            // A null request is reported as `failedToCreateRequest` without any network call.
            if (request == null) {
                facetecCallback.onComplete(
                    FacetecServiceSessionResponse.error(
                        FacetecServiceError.failedToCreateRequest
                    )
                )
                return
            }

            httpClient.newCall(request).enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val responseBodyString: String? = response.body?.string()
                    response.body?.close()

                    try {
                        // Parse the JSON.
                        val responseJSON = JSONObject(responseBodyString)

                        // A parsable reply lacking `sessionToken` is reported as
                        // `failedToDeserialiseResponse`.
                        if (!responseJSON.has("sessionToken")) {
                            facetecCallback.onComplete(
                                FacetecServiceSessionResponse.error(
                                    FacetecServiceError.failedToDeserialiseResponse
                                )
                            )
                        } else {
                            val sessionToken = responseJSON.getString("sessionToken")
                            facetecCallback.onComplete(FacetecServiceSessionResponse.getSessionTokenSucceeded(sessionToken))
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        Timber.d("Exception raised while attempting to parse session token JSON result.")
                        facetecCallback.onComplete(FacetecServiceSessionResponse.error(FacetecServiceError.failedToDeserialiseResponse))
                    }
                }

                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    Timber.d("Exception raised while attempting HTTPS call. (1)")

                    // A failure whose message equals `OK_HTTP_RESPONSE_CANCELED` produces no
                    // callback at all. Other failures become `failedToFetchSessionToken`.
                    if (e.message == FacetecService.OK_HTTP_RESPONSE_CANCELED) {
                        // Cancelled requests are not reported.
                    } else {
                        facetecCallback.onComplete(FacetecServiceSessionResponse.error(FacetecServiceError.failedToFetchSessionToken))
                    }
                }
            })
        }
    }
}
