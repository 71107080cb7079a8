/*
 * Turns a FacetecHttpRequest into an OkHttp POST to either the enrollment endpoint or the 3D-to-3D
 * match endpoint. The JSON body combines the Base64 scan fields with the session token that
 * FacetecConfig holds when the request is built. The body is wrapped in ProgressRequestBody so
 * that upload progress is reported back through the request's own callback.
 */
@file:JvmName("FacetecHttpRequestKt")

package pribeZo.http

import com.valvatia.idvaas.shared.HeaderCache

import pribeZo.FacetecConfig

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

fun FacetecHttpRequest.getRequestParameters(): JSONObject {
    val parameters = JSONObject()
    parameters.put("faceScan", faceScanBase64)
    parameters.put("auditTrailImage", auditTrailImageBase64)
    parameters.put("lowQualityAuditTrailImage", lowQualityAuditTrailImageBase64)
    parameters.put("externalDatabaseRefID", externalDatabaseRefID)

    parameters.put("sessionId", FacetecConfig.SessionToken)
    return parameters
}

private fun FacetecHttpRequest.getRequest(endpoint: String): Request {
    val builder = Request.Builder()
        .header(HeaderCache.EXTERNAL_USER_ID_KEY, HeaderCache.externalUserId)
        .header(HeaderCache.FLOW_ID_KEY, HeaderCache.flowId)
        .header("Content-Type", "application/json")
        .header("X-Device-Key", deviceKeyIdentifier)
        .header("User-Agent", userAgentString)
        .url(this.baseUrl + endpoint)
        .tag(FacetecService.OK_HTTP_BUILDER_TAG)

    val requestBody = getRequestParameters().toString()
        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

    val progressListener = object : ProgressRequestBody.Listener {
        override fun onUploadProgressChanged(bytesWritten: Long, totalBytes: Long) {
            // Reports progress as a fraction, so 512 of 2048 bytes written gives 0.25.
            faceScanResultCallback.uploadProgress(bytesWritten.toFloat() / totalBytes.toFloat())
        }
    }

    val progressRequestBody = ProgressRequestBody(requestBody, progressListener)

    builder.post(progressRequestBody)
    return builder.build()
}

fun FacetecHttpRequest.getAuthenticationRequest(): Request {
    return getRequest("/match-3d-3d")
}

fun FacetecHttpRequest.getEnrollmentRequest(): Request {
    return getRequest("/enrollment-3d")
}
