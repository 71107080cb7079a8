/*
 * Shared constants for the two parameter values, simplePatch and prefill.
 */
package com.valvatia.credentialwalletsdk

object  ParameterValue {
    const val SIMPLE_PATCH = "simplePatch"
    const val PREFILL = "prefill"
}
