/*
 * Builds the GET request for the session-token endpoint. It sends the device key and user agent,
 * plus the user and flow IDs that HeaderCache holds at build time, and it has no body.
 */
@file:JvmName("FacetecHttpSessionRequestKt")

package pribeZo.http

import com.valvatia.idvaas.shared.HeaderCache

import okhttp3.Request

internal fun getRequest(request: FacetecHttpSessionRequest, endpoint: String): Request {
    val builder = Request.Builder()

    builder.header("X-Device-Key", request.deviceKeyIdentifier)

    builder.header("User-Agent", request.userAgentString)

    return builder.header(HeaderCache.EXTERNAL_USER_ID_KEY, HeaderCache.externalUserId)
        .header(HeaderCache.FLOW_ID_KEY, HeaderCache.flowId).url(request.baseUrl + endpoint)
        .tag(FacetecService.OK_HTTP_BUILDER_TAG)
        .get()
        .build()
}
