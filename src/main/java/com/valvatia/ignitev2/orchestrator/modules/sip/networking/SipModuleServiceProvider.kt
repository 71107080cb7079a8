/*
 * Gives consumers access to a SipModuleService through one property.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.networking

interface SipModuleServiceProvider {
    val sipModuleService: SipModuleService
}
