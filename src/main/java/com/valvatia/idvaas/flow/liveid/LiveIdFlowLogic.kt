/*
 * Declares live id steps, each returning a Result of Unit or an InternalSDKError.
 */
package com.valvatia.idvaas.flow.liveid

import com.valvatia.idvaas.flow.document.Document
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface LiveIdFlowLogic {
    fun refetchConfigs(): Result<Unit, InternalSDKError>

    fun saveLiveIdDocumentImages(document: Document): Result<Unit, InternalSDKError>

    /**
     * Stores the enrollment under the given identity auth id.
     */
    fun saveLiveIdEnrollment(liveId: LiveId, identityAuthId: String): Result<Unit, InternalSDKError>
}
