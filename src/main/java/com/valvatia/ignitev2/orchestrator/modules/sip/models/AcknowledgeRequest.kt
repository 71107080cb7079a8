/*
 * Request body for the acknowledge call, carrying the user-acknowledged status string by default.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip.models

data class AcknowledgeRequest(val status: String = ScopeRequestStatus.USER_ACKNOWLEDGED.value){
    companion object{
        fun getRequest() : AcknowledgeRequest {
            return AcknowledgeRequest()
        }
    }
}
