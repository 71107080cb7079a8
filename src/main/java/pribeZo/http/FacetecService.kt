package pribeZo.http

import android.content.Context

import okhttp3.OkHttpClient

/**
 * The interface representing the FaceTec Device SDK network requests and utilities.
 */
interface FacetecService {
    /**
     * Used to inject the OkHttpClient that is used for network requests.
     */
    fun setHttpClient(httpClient: OkHttpClient)
    /**
     * Call to get a Session Token from the Facetec API for use in the current operation.
     *
     * @param request object containing the parameters and config needed for the request
     * @param callback to handle responses that are related to the Session Token retrieval request
     */
    fun getSessionToken(request: FacetecHttpSessionRequest, callback: FacetecServiceCallback)
    /**
     * Call to post a face scan for authentication against a previous enrollment.
     *
     * @param request object containing the parameters and config needed for the request
     * @param callback to handle responses that are related to the request
     */
    fun postAuthenticationResult(context: Context, request: FacetecHttpRequest, callback: FacetecServiceCallback)

    /**
     * Call to post a face scan for enrollment with the Facetec API.
     *
     * @param request object containing the parameters and config needed for the request
     * @param callback to handle responses that are related to the request
     */
    fun postEnrollmentResult(context: Context, request: FacetecHttpRequest, callback: FacetecServiceCallback)
    /**
     * This method cancels all pending network requests.
     */
    fun cancelPendingRequests()

    /**
     * Shared by both request builders in this package, so every service request carries the same
     * tag.
     */
    companion object {
        /// Identifier tag given to the HTTP requests.
        const val OK_HTTP_BUILDER_TAG = "APIRequest"
        /// The Okhttp response for a cancelled request
        const val OK_HTTP_RESPONSE_CANCELED = "Canceled"
    }

}
