/*
 * Gives Gson a TypeToken carrying the UnresolvedScopeRequest type for deserialization.
 */
package com.valvatia.identity

import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.google.gson.reflect.TypeToken

class UnresolvedScopeRequestType : TypeToken<UnresolvedScopeRequest>()
