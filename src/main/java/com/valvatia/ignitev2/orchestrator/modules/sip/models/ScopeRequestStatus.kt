/*
 * Lower-case wire values of scope request states. mapStatus matches lower-cased statuses against
 * them, and AcknowledgeRequest sends USER_ACKNOWLEDGED by default.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.models

internal enum class ScopeRequestStatus (val value: String){
    AWAITING_USER("awaiting-user"),
    USER_ACKNOWLEDGED("user-acknowledged"),
    USER_CANCELLED("user-cancelled"),
    VERIFICATION_SUCCESS("verification-success"),
    VERIFICATION_FAILED("verification-failed"),
    TRANSACTION_COMPLETE("transaction-complete"),
    TRANSACTION_ERROR("transaction-error")
}
