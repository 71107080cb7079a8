package com.valvatia.credentialwalletsdk

/**
 * Canned behaviours of the demo credential wallet, chosen by name from the DEMO_MODE preference.
 */
enum class CWDemoMode {
    EVERYTHING,
    DOCUMENT,
    NON_DOCUMENT,
    MANUAL_REVIEW,
    RESUME_MANUAL_REVIEW_COMPLETE,
    RESUME_MANUAL_REVIEW_STILL_BUSY,
    NO_MISSING_CREDENTIALS,
    PENDING_CREDENTIALS,
    FATAL_FAILURE,
    TEMPORARY_FAILURE_THEN_SUCCESS,
    TEMPORARY_FAILURE_THEN_FATAL_FAILURE,
    NETWORK_ERROR_THEN_SUCCESS
}
