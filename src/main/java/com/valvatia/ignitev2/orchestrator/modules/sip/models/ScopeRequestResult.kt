/*
 * Holds a scope request's status, uuid, dsr, status url and payment flag.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.models

data class ScopeRequestResult(
        var status: String,
        var containsPaymentComponent: Boolean,
        var uuid: String,
        var dsr: String,
        var statusUrl : String
)
