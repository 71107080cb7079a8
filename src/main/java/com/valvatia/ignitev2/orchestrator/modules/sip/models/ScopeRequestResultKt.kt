/*
 * Parses a scope request response body into a ScopeRequestResult and maps its status string to a
 * VerifyRequestStatus. Gson first fills fields by name, then the status url, payment flag and dsr
 * are recomputed from the links and components parts of the same JSON.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.models

import com.valvatia.idvaas.shared.util.JsonHelper
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.modules.VerifyRequestStatus
import com.valvatia.ignitev2.orchestrator.tools.networking.HttpError
import com.valvatia.ignitev2.orchestrator.tools.networking.ServiceError
import com.github.salomonbrys.kotson.contains
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.get
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.Locale

internal fun scopeRequestResultFromResponseBody(responseJson: String): Result<ScopeRequestResult, ServiceError> {
    val scopeRequestResult = Gson().fromJson<ScopeRequestResult>(responseJson)

    // If JsonHelper.parse returns null, the Gson-filled object is returned unchanged. Any
    // exception from the decoders, such as a missing links array or components object, yields
    // unableToParseResponse, which parseError reports as networkConnectionError.
    JsonHelper.parse(responseJson)?.let {
        try {
            scopeRequestResult.apply {
                statusUrl = decodeStatusUrl(it)
                containsPaymentComponent = containsPaymentComponent(it)
                dsr = decodeDsr(it)
            }
        } catch (e: Exception) {
            return Fail(ServiceError.Http(HttpError.unableToParseResponse))
        }
    }
    return Success(scopeRequestResult)
}

/**
 * Returns the href of the first link whose rel is status, or the literal Error when no link
 * matches or it has no href.
 */
private fun decodeStatusUrl(responseObject: JsonObject): String {
    //get list of links
    val linksList = responseObject.getAsJsonArray("links")

    //select linkObject where relation is "status"
    val statusObject = linksList.find {
        it["rel"].asString == "status"
    }

    return statusObject?.get("href")?.asString ?: "Error"
}

/**
 * Re-serializes components.identity.request to a JSON string, so a request value of {"a":1} gives
 * the string {"a":1}.
 */
private fun decodeDsr(responseObject: JsonObject): String{
    return Gson().toJson((responseObject["components"] as JsonObject).get("identity")["request"])
}

private fun containsPaymentComponent(responseObject : JsonObject): Boolean {
    // True whenever components has a payment key, whatever its value.
    return (responseObject["components"] as JsonObject).contains("payment")
}

internal fun ScopeRequestResult.mapStatus(): VerifyRequestStatus {
    // Lower-casing with the root locale lets AWAITING-USER match awaiting-user, and unrecognised
    // strings map to UNKNOWN.
    return when (status.toLowerCase(Locale.ROOT)) {
        ScopeRequestStatus.AWAITING_USER.value -> VerifyRequestStatus.AWAITING_USER
        ScopeRequestStatus.USER_ACKNOWLEDGED.value -> VerifyRequestStatus.ACKNOWLEDGED
        ScopeRequestStatus.USER_CANCELLED.value -> VerifyRequestStatus.CANCELLED
        ScopeRequestStatus.VERIFICATION_SUCCESS.value -> VerifyRequestStatus.SUCCESS
        ScopeRequestStatus.VERIFICATION_FAILED.value -> VerifyRequestStatus.FAILED
        ScopeRequestStatus.TRANSACTION_COMPLETE.value -> VerifyRequestStatus.COMPLETE
        ScopeRequestStatus.TRANSACTION_ERROR.value -> VerifyRequestStatus.ERROR
        else -> {
            VerifyRequestStatus.UNKNOWN
        }
    }
}
