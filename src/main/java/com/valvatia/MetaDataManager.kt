/*
 * Tracks the current flow id, and setMetaData and resetMetaData also copy each change into
 * HeaderCache.flowId.
 */
package com.valvatia

import com.valvatia.idvaas.shared.HeaderCache

object MetaDataManager {

    const val defaultFlowId = "default-ignite"
    var flowId: String = defaultFlowId

    /**
     * Unlike resetMetaData, this leaves HeaderCache.flowId unchanged.
     */
    fun reset() {
        flowId = defaultFlowId
    }

    fun setMetaData(metaData: Map<String, String?>) {
        metaData["flowId"]?.let {
            flowId = it
            HeaderCache.flowId = it
        }
    }

    /**
     * Any key other than "flowId" does nothing.
     */
    fun resetMetaData(key: String) {
        when (key) {
            "flowId" -> {
                flowId = defaultFlowId
                HeaderCache.flowId = defaultFlowId
            }
        }
    }
}
