/*
 * Wraps an identity request kept as a raw Gson JsonObject.
 */
package com.valvatia.idvaas.service.sip

import com.google.gson.JsonObject

data class IdentityResponse(val request: JsonObject)
