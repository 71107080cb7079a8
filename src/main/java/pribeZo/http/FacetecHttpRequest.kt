/*
 * Holds one face-scan upload's base URL, header values, Base64 scan and audit images, and the
 * callback that receives upload progress.
 */
package pribeZo.http

import com.facetec.sdk.FaceTecFaceScanResultCallback

data class FacetecHttpRequest(
    val baseUrl: String,
    val deviceKeyIdentifier: String,
    val userAgentString: String,
    val faceScanBase64: String,
    val auditTrailImageBase64: String,
    val lowQualityAuditTrailImageBase64: String,
    val externalDatabaseRefID: String,
    val faceScanResultCallback: FaceTecFaceScanResultCallback
)
