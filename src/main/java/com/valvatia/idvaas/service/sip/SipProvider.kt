/*
 * Supplies a SipService bound to the given base URL.
 */
package com.valvatia.idvaas.service.sip

interface SipProvider {
    fun getSipService(url: String): SipService
}
