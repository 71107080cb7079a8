/*
 * Five process statuses, where each str value repeats the constant's own name exactly.
 */
package com.valvatia.credentialwallet.interfaces

enum class ValidationProcessStatus(val str: String) {
    IN_PROGRESS("IN_PROGRESS"),
    COMPLETE("COMPLETE"),
    FAILED("FAILED"),
    CANCELED("CANCELED"),
    DELETED("DELETED")
}
