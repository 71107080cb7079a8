/*
 * Reads the face auth server URL from a config JSON string and hands it to the liveness provider.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.util.getFaceAuthUrl
import timber.log.Timber

internal class ApplyFaceAuthUrl(private val manager: FlowManager) : (String) -> Unit? {

    override fun invoke(configJson: String): Unit? {
        // When no URL is found, nothing is set or logged and invoke returns null.
        return configJson.getFaceAuthUrl(
            "v9"
        )?.let {
            manager.livenessCheckProvider.baseUrl = it
            Timber.d("Face auth server url is $it")
        }
    }
}
