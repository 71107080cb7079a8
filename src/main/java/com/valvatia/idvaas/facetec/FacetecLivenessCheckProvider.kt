/*
 * Holds the settings a FaceTec liveness check needs, behind the LivenessCheckProvider interface.
 * License, device key identifier, encryption key and base URL are lateinit values that callers
 * set, and isAllLivenessConfigsInitialized is true only once all four have been assigned. A
 * separate flag, which starts false and changes only through livenessSDKInitialized, records
 * whether the SDK was initialized.
 */
package com.valvatia.idvaas.facetec

import android.content.Context
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider

class FacetecLivenessCheckProvider(
    val context: Context
) : LivenessCheckProvider {
    private lateinit var facetecKey: String
    private var livenessInitialized: Boolean = false

    override lateinit var license: String
    /**
     * Backed by the private facetecKey, so reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    override var deviceLicenseKeyIdentifier: String
        get() = facetecKey
        set(apiKey) {
            facetecKey = apiKey
        }
    override lateinit var encryptionKey: String
    override lateinit var baseUrl: String
    override var livenessSDKInitialized: Boolean
        get() = livenessInitialized
        set(initialized) {
            livenessInitialized = initialized
        }
    override val providerName: String
        get() = FACETEC_PROVIDER_NAME


    override val isAllLivenessConfigsInitialized: Boolean get() {
        return  ::baseUrl.isInitialized &&
                ::facetecKey.isInitialized && ::encryptionKey.isInitialized && ::license.isInitialized
    }

    /**
     * Reads every lateinit value directly, so it throws unless isAllLivenessConfigsInitialized
     * is true.
     */
    override fun toString(): String {
        return "license: $license \nfacetecKey: $facetecKey \nencryptionKey: $encryptionKey \nbaseUrl: $baseUrl \nisallLivenessConfigsInitialized = $isAllLivenessConfigsInitialized \nlivenessInitialized = $livenessInitialized"

    }

}
