/*
 * Two-state outcome of an identity resolve, each holding a lowercase string value.
 */
package com.valvatia.identity

enum class IdentityResolveResult(val value: String) {
    SUCCESS("success"),
    FAILURE("failure")
}
