/*
 * Holds the base URL and device headers needed to request a session token by GET.
 */
package pribeZo.http

import okhttp3.Request

data class FacetecHttpSessionRequest(
    val baseUrl: String,
    val deviceKeyIdentifier: String,
    val userAgentString: String
) {
    fun getSessionTokenRequest(): Request {
        return getRequest(this,"/session-token")
    }
}
