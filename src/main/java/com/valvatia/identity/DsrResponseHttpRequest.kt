/*
 * Describes an HTTP request as a URL, method, header map and body string, tagged with a response
 * category and type.
 */
package com.valvatia.identity

import java.util.HashMap

data class DsrResponseHttpRequest(
        val bodyStr: String,
        val headers: HashMap<String, String>,
        val method: String,
        val responseCategory: ResponseCategory,
        val responseType: String,
        val url: String
)
