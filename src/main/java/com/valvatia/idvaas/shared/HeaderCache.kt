/*
 * Process-wide mutable store for header values. externalId and externalUserId are read when
 * building the scope request, and successful responses overwrite externalId. The constants hold
 * the header names.
 */
package com.valvatia.idvaas.shared

object HeaderCache {

    var flowId: String = "default-ignite"
        set(value) {
            field = value
        }
        get() = field

    var externalId: String = ""
        set(value) {
            field = value
        }
        get() = field

    var externalUserId: String = ""
        set(value) {
            field = value
        }
        get() = field

    const val FLOW_ID_KEY = "X-Civic-FlowId"
    const val EXTERNAL_ID_KEY = "X-External-ID"
    const val EXTERNAL_USER_ID_KEY = "X-External-User-ID"
}
