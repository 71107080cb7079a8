/*
 * Immutable holder of four values sent as one request object.
 */
package com.valvatia.idvaas.service.sip

data class ValidateIdentityCaptureServiceRequest(
    val appId: String,
    val civicIDVAAS: CivicIdVaasInfo,
    val verificationLevel: String,
    val mobileId: String
)
