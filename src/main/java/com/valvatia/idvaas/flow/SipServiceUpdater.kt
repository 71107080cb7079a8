/*
 * Rebuilds the manager's SIP service for the base URL plus "/".
 */
package com.valvatia.idvaas.flow

class SipServiceUpdater(private val manager: FlowManager) : (String) -> Unit {
    override fun invoke(baseUrl: String) {
        manager.sipService = manager.sipProvider.getSipService("$baseUrl/")
    }
}
