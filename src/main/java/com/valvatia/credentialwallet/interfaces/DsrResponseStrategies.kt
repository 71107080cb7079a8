/*
 * Wraps the ordered list of HTTP requests that make up a DSR response strategy.
 */
package com.valvatia.credentialwallet.interfaces

data class DsrResponseStrategies(
    val httpRequests: List<DsrResponseHttpRequest>
) {
    companion object
}
