package com.valvatia.ignitev2.orchestrator.modules.sip.models

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.nio.charset.Charset

data class Token(var jwtToken: String) {
    fun getScopeRequestUrl(): String? {
        return decode(jwtToken)["sub"].asString
    }

    // Method used to decode the payload part of the jwt.
    // The sub claim in the decoded payload is the path of the scope request.
    private fun decode(jwt: String): JsonObject {
        val base64EncodedJSONPayload = jwt.split(".")[1]
        val decodedJwtBytes = Base64.decode(base64EncodedJSONPayload, Base64.URL_SAFE)
        val decodedJwt = String(decodedJwtBytes, Charset.defaultCharset())
        return Gson().fromJson(decodedJwt, JsonObject::class.java)
    }
}
