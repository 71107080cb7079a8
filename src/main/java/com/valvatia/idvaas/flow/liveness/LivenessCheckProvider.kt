/*
 * Describes a liveness provider by its name and readiness flag, plus the mutable URL, key and
 * license settings it holds.
 */
package com.valvatia.idvaas.flow.liveness

interface LivenessCheckProvider {
    val providerName: String
    val isAllLivenessConfigsInitialized: Boolean

    var baseUrl: String
    var deviceLicenseKeyIdentifier: String
    var encryptionKey: String
    var license: String
    var livenessSDKInitialized: Boolean
}
