/*
 * States a verification request can report through its status property.
 */
package com.valvatia.ignitev2.orchestrator.modules

enum class VerifyRequestStatus {
    ACKNOWLEDGED,
    AWAITING_USER,
    CANCELLED,
    SUCCESS,
    FAILED,
    COMPLETE,
    ERROR,
    UNKNOWN
}
