/*
 * Holds the shared algorithm name string used as an internal constant.
 */
package com.valvatia.credentialwalletsdk

internal object PropertyValue {
    const val SHA256 = "sha256"
}
