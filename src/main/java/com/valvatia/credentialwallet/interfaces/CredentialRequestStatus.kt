/*
 * Lists credential request states, each paired with a lowercase string.
 */
package com.valvatia.credentialwallet.interfaces

/**
 * Use str for the lowercase form; the built-in name stays uppercase.
 */
enum class CredentialRequestStatus(val str: String) {
    PENDING("pending"),
    ACCEPTED("accepted"),
    ISSUED("issued"),
    FAILED("failed"),
    CANCELED("canceled"),
    MISSING("missing"),
    PENDING_ACTION_REQUIRED("pending_action_required"),
    PENDING_VALIDATING("pending_validating")
}
