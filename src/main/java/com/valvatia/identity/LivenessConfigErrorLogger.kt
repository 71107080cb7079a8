/*
 * Logs a fixed message when fetching liveness configs fails; the error itself is not logged.
 */
package com.valvatia.identity

import com.valvatia.idvaas.shared.error.InternalSDKError

internal class LivenessConfigErrorLogger(
    private val identityCapture: IdentityCapture,
) : (InternalSDKError) -> Unit? {

    /**
     * Returns null instead of logging when the capture has no logger.
     */
    override fun invoke(error: InternalSDKError) =
        identityCapture.logger?.error("Error fetching liveness configs, liveness check won't be able to initialize")
}
