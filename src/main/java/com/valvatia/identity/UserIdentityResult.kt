/*
 * Two-state user identity outcome, each holding a lowercase string value.
 */
package com.valvatia.identity

enum class UserIdentityResult(val value: String) {
    SUCCESS("success"),
    FAILURE("failure")
}
