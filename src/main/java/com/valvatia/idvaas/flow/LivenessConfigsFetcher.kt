/*
 * Reads a string flag and, when it is true, loads the liveness settings from the credential
 * wallet: the face auth config, then the license, device key and encryption key, each written into
 * the manager's liveness check provider. Any failure in that chain becomes the fixed FaceTec init
 * error.
 */
package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success

import timber.log.Timber

class LivenessConfigsFetcher(private val manager: FlowManager) : suspend (String) -> Result<Unit, InternalSDKError> {

    override suspend fun invoke(zoomEnabled: String): Result<Unit, InternalSDKError> {
        // Only "true", in any letter case, enables FaceTec; "1" or "yes" disable it.
        val isFaceTecEnabled = zoomEnabled.toBoolean()
        Timber.d("FaceTec enabled = $isFaceTecEnabled")
        FeatureToggler.zoomEnabled = isFaceTecEnabled
        return if (!isFaceTecEnabled) Fail(InternalSDKError(InternalSDKError.ErrorCode.InternalError, "FaceTec not enabled"))
        else Success<Unit, InternalSDKError>(Unit)
            .suspendMapSuccessToResult(FetchFaceAuthConfig(manager))
            .suspendMapSuccessToResult(ZoomLicenseConfigMapper(manager))
            .suspendMapSuccessToResult(ZoomKeyConfigMapper(manager))
            .suspendMapSuccessToResult(ZoomEncryptionKeyConfigMapper(manager))
            .mapFailure(FaceTecInitErrorMapper)
    }
}
