/*
 * Operations for the document step: refresh an SDK token and send a document.
 */
package com.valvatia.idvaas.flow.document

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface DocumentFlowLogic {

    fun refreshSdkToken(): Result<String, InternalSDKError>

    fun sendDocument(document: Document): Result<Unit, InternalSDKError>
}
