/*
 * Turns a JSON message from the web page into a typed event and maps that event to a validation
 * step request. fromJson reads the type and status strings and records only the sizes of two
 * arrays. Any exception while parsing or reading a field makes it return null. An unrecognised
 * type string becomes UNKNOWN. toValidationStepRequest builds a request only for ERROR and CLOSE.
 */
package com.valvatia.idvaas.flow.healthconnect

import com.valvatia.idvaas.flow.HealthStepRequest
import com.valvatia.idvaas.flow.ValidationStepRequest
import com.valvatia.idvaas.flow.webview.WebViewEvent
import com.valvatia.idvaas.shared.util.JsonHelper

data class HealthConnectEvent(
    val type: HealthConnectEventType,
    var status: String,
    var currentConnections: Int,
    var requestedProviders: Int,
) : WebViewEvent {
    enum class HealthConnectEventType(
        val str: String
    ) {
        CLOSE("hapi-connect-close"),
        ERROR("hapi-connect-error"),
        CONNECT_SOURCE("hapi-connect-connect-source"),
        DISCONNECT_SOURCE("hapi-connect-disconnect-source"),
        UNKNOWN("unknown");

        companion object {
            private val map = values().associateBy(HealthConnectEventType::str)
            /**
             * An unmatched string, such as "foo", gives UNKNOWN instead of throwing.
             */
            fun fromString(str: String) = map[str] ?: UNKNOWN
        }
    }

    private enum class Keys(val str: String) {
        TYPE("type"),
        STATUS("status"),
        CURRENT_CONNECTIONS("currentConnections"),
        REQUESTED_PROVIDERS("requestedProviders");
    }

    override fun toValidationStepRequest(): ValidationStepRequest? = when (type) {
        HealthConnectEventType.ERROR -> HealthStepRequest(
            failed = true,
            sourcesConnected = false
        )

        // CLOSE counts as connected when either count is above zero. For example, 0 current and 2
        // requested gives true.
        HealthConnectEventType.CLOSE -> HealthStepRequest(
            failed = false,
            sourcesConnected = currentConnections > 0 || requestedProviders > 0,
        )

        else -> null
    }

    companion object {
        fun fromJson(json: String): HealthConnectEvent? {
            try {
                val jsonObject = JsonHelper.parse(
                    json
                ) ?: return null
                // Only the array lengths are kept and the elements are discarded. A field of the
                // wrong shape throws and falls into the catch below.
                return HealthConnectEvent(
                    type = HealthConnectEventType.fromString(jsonObject[Keys.TYPE.str].asString),
                    status = jsonObject[Keys.STATUS.str].asString,
                    currentConnections = jsonObject[Keys.CURRENT_CONNECTIONS.str].asJsonArray.size(),
                    requestedProviders = jsonObject[Keys.REQUESTED_PROVIDERS.str].asJsonArray.size(),
                )
            } catch (e: Exception) {
                return null
            }
        }
    }
}
