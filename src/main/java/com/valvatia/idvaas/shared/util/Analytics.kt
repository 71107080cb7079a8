/*
 * Fans analytics events out to up to two listeners, each a function taking an event name and a set
 * of key-value properties. Each setter replaces any earlier listener, and until one is set its
 * share of events is dropped. The timing helpers build events and route them through sendEvent,
 * which also calls a logging hook with an empty body.
 */
package com.valvatia.idvaas.shared.util

object Analytics {
    private var analyticsEvent: ((eventName: String, properties: Set<Pair<String, String>>) -> Unit)? =
        null
    private var civicVerifyAnalyticsEvent: ((eventName: String, properties: Set<Pair<String, String>>) -> Unit)? =
        null

    fun setAnalyticsListener(listener: (eventName: String, properties: Set<Pair<String, String>>) -> Unit) {
        analyticsEvent = listener
    }

    fun setCivicVerifyAnalyticsListener(listener: (eventName: String, properties: Set<Pair<String, String>>) -> Unit) {
        civicVerifyAnalyticsEvent = listener
    }

    @JvmStatic
    fun sendEvent(event: String?, vararg props: Pair<String, String>?) {
        if (event == null) return
        // Null pairs are dropped and the rest become a set, so a repeated pair is sent once; each
        // listener gets its own set.
        analyticsEvent?.invoke(event, props.filterNotNull().toSet())
        civicVerifyAnalyticsEvent?.invoke(event, props.filterNotNull().toSet())
        logAnalytics(event, *props)
    }

    @JvmStatic
    fun sendEvent(event: String?) {
        if (event == null) return
        analyticsEvent?.invoke(event, emptySet())
        civicVerifyAnalyticsEvent?.invoke(event, emptySet())
        logAnalytics(event, null)
    }

    @JvmStatic
    fun sendNetworkEvent(
        start: Long,
        end: Long,
        url: String,
        method: String,
        responseCode: Int?,
        errorMessage: String? = null
    ) {
        // start and end are divided by 1,000,000, so they are read as nanoseconds: 5,000,000 to
        // 12,500,000 gives "7", with integer division cutting off the fraction. A null
        // responseCode or errorMessage becomes a null pair that sendEvent drops.
        sendEvent(
            "CwHttp",
            Pair("url", url),
            Pair("method", method),
            Pair("durationMillis", "${(end - start) / 1000000}"),
            responseCode?.let { Pair("responseCode", "$it") },
            errorMessage?.let { Pair("errorMessage", it) },
        )
    }

    @JvmStatic
    fun sendCwEvent(start: Long, end: Long, functionName: String, success: Boolean) {
        // Same nanosecond-to-millisecond truncation as sendNetworkEvent; success is sent as "true"
        // or "false".
        sendEvent(
            "CwFunction",
            Pair("functionName", functionName),
            Pair("durationMillis", "${(end - start) / 1000000}"),
            Pair("success", success.toString()),
        )
    }

    // Intentionally a no-op.
    private fun logAnalytics(event: String, vararg props: Pair<String, String>?) {
    }
}
