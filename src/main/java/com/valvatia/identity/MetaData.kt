/*
 * Metadata keys, where FLOW_ID is the only entry and maps to "flowId".
 */
package com.valvatia.identity

enum class MetaData(val value: String) {
    FLOW_ID("flowId")
}
