/*
 * Holds a single shared string constant for external service authentication.
 */
package com.valvatia.credentialwalletsdk

internal object ExternalServiceAuthIdentifiers {
    const val HAS_CONNECTED = "cvc:Type:hasConnected"
}
