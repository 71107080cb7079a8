/*
 * One HTTP request of a DSR response, holding its URL, method, headers and a string body.
 */
package com.valvatia.credentialwallet.interfaces

import java.util.HashMap

data class DsrResponseHttpRequest(
    val responseType: String,
    val url: String,
    val method: String,
    val headers: HashMap<String, String>,
    val bodyStr: String
) {
    companion object
}
