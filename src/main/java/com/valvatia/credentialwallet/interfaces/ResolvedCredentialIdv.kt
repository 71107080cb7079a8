/*
 * Groups an id, a price stored as a String, and non-null idv, credentialItem and scopeRequest
 * objects.
 */
package com.valvatia.credentialwallet.interfaces

data class ResolvedCredentialIdv(
        val id: String,
        val price: String,
        val idv: ResolvedCredentialIdvInfo,
        val credentialItem: ResolvedCredentialIdvCredential,
        val scopeRequest: ScopeRequestReference
) {
    companion object
}
