/*
 * Connects the face-scan SDK's session results to the HTTP layer. `initialise` installs an HTTP
 * client with 60-second timeouts on the shared `FacetecHttpClientImplementation`, then requests a
 * session token. It must run before `processSession`, because every HTTP call reads that client.
 * `processSession` then either cancels everything for an unsuccessful session, or builds one
 * upload request from the scan and `FacetecConfig`. It posts that request to the enrollment or
 * authentication endpoint, chosen by the capture mode.
 */
package pribeZo

import android.content.Context
import com.valvatia.idvaas.flow.FaceCaptureMode
import com.valvatia.idvaas.shared.util.okHttpClientBuilder
import com.facetec.sdk.FaceTecFaceScanResultCallback
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSessionResult
import com.facetec.sdk.FaceTecSessionStatus
import pribeZo.http.FacetecHttpClientImplementation
import pribeZo.http.FacetecHttpRequest
import pribeZo.http.FacetecHttpSessionRequest
import pribeZo.http.FacetecServiceCallback
import java.util.concurrent.TimeUnit

class ProcessorLogic {
    companion object {
        fun initialise(facetecCallback: FacetecServiceCallback) {
            // The shared builder gets 60-second read, write and connect timeouts before it is
            // built.
            val httpClientBuilder = okHttpClientBuilder
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
            // The client is set before the token call below, since that call enqueues on this
            // client.
            FacetecHttpClientImplementation.setHttpClient(httpClientBuilder.build())

            // The user agent is built with an empty string here because no session token exists
            // yet; later uploads pass `FacetecConfig.SessionToken` instead.
            FacetecHttpClientImplementation.getSessionToken(
                FacetecHttpSessionRequest(
                    FacetecConfig.BaseURL,
                    FacetecConfig.DeviceKeyIdentifier,
                    FaceTecSDK.createFaceTecAPIUserAgentString(""),
                ),
                facetecCallback
            )
        }

        fun processSession(
            context: Context,
            faceCaptureMode: FaceCaptureMode,
            sessionResult: FaceTecSessionResult,
            faceScanResultCallback: FaceTecFaceScanResultCallback,
            facetecCallback: FacetecServiceCallback
        ) {
            // Any status other than a successful completion stops the flow: tagged HTTP calls are
            // cancelled and the SDK is told to cancel, so nothing is uploaded.
            if (sessionResult.status != FaceTecSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
                FacetecHttpClientImplementation.cancelPendingRequests()
                faceScanResultCallback.cancel()
                return
            }

            // Only the first entry of each audit trail array, full and low quality, goes into the
            // request.
            val request = FacetecHttpRequest(
                baseUrl = FacetecConfig.BaseURL,
                deviceKeyIdentifier = FacetecConfig.DeviceKeyIdentifier,
                userAgentString = FaceTecSDK.createFaceTecAPIUserAgentString(FacetecConfig.SessionToken),
                faceScanBase64 = sessionResult.faceScanBase64,
                auditTrailImageBase64 = sessionResult.auditTrailCompressedBase64[0],
                lowQualityAuditTrailImageBase64 = sessionResult.lowQualityAuditTrailCompressedBase64[0],
                externalDatabaseRefID = FacetecConfig.externalDatabaseRefID,
                faceScanResultCallback = faceScanResultCallback
            )

            // Modes other than enrollment and authentication fall into the no-op branch, so no
            // request is sent and `facetecCallback` is never called.
            when (faceCaptureMode) {
                FaceCaptureMode.ENROLLMENT -> {
                    // Post to the enrollment server
                    FacetecHttpClientImplementation.postEnrollmentResult(context, request, facetecCallback)
                }
                FaceCaptureMode.AUTHENTICATION -> {
                    // Post to the authentication endpoint
                    FacetecHttpClientImplementation.postAuthenticationResult(context, request, facetecCallback)
                }
                else -> { /* no-op */ }
            }
        }
    }
}
