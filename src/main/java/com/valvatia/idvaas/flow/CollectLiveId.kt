/*
 * Runs the live face capture, choosing enrollment or authentication by whether an identity auth id
 * is already stored, and returns the unchanged flow data once the capture succeeds.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.liveid.IdentityAuthResponse
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

internal suspend fun FlowManager.collectLiveId(
    data: FlowControlData
): Result<FlowControlData, InternalSDKError> {
    return dataStorageInterface.getWithStorageKey(StorageKey.IDENTITY_AUTH_ID)
        .mapSuccessToResult { identityAuthId -> Success(identityAuthId) }
        .mapFailureToResult { e ->
            if (e.errorCode == InternalSDKError.ErrorCode.StorageKeyNotFound) {
                // A missing stored id is not an error here: it becomes an empty id, which selects
                // enrollment below, while any other storage failure propagates.
                Success("")
            } else Fail(e)
        }
        .suspendMapSuccess { identityAuthId ->
            flowProvider.liveIdFlow.start(
                mapOf(
                    "faceCaptureMode" to if (identityAuthId.isEmpty()) {
                        FaceCaptureMode.ENROLLMENT
                    } else {
                        // A non-empty stored id is also passed as enrollmentIdKey, so the capture
                        // authenticates against it.
                        FaceCaptureMode.AUTHENTICATION
                    },
                    "enrollmentIdKey" to identityAuthId
                )
            )
        }
        .suspendMapSuccessToResult { capture: Result<IdentityAuthResponse, InternalSDKError> ->
            // A failed or cancelled capture fails the step.
            capture.mapSuccess { }
        }
        .mapSuccess { data }
}
