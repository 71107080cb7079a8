/*
 * Stand-in for the document-capture SDK (com.onfido.android.sdk.capture): not served here; on a
 * device it runs its own camera screens and talks to the vendor's service. Only the members the
 * project calls. The capture runs in another activity, started for a result; its outcome comes
 * back through the activity result, as the device's would, and Onfido.handleActivityResult reads
 * it (see OnfidoFactory.kt for the extras).
 */
package com.onfido.android.sdk.capture

import android.content.Context
import com.onfido.android.sdk.capture.token.TokenExpirationHandler
import com.onfido.android.sdk.capture.ui.options.FlowStep

/** What a capture runs: its steps, and the SDK token with the handler asked for a new one. */
class OnfidoConfig private constructor(
    val flowSteps: List<FlowStep>,
    val sdkToken: String?,
    val tokenExpirationHandler: TokenExpirationHandler?
) {
    class Builder internal constructor() {
        private var flowSteps: List<FlowStep> = listOf(FlowStep.CAPTURE_DOCUMENT)
        private var sdkToken: String? = null
        private var tokenExpirationHandler: TokenExpirationHandler? = null

        fun withCustomFlow(flowSteps: Array<FlowStep>) = apply { this.flowSteps = flowSteps.toList() }

        fun withSDKToken(sdkToken: String, tokenExpirationHandler: TokenExpirationHandler) = apply {
            this.sdkToken = sdkToken
            this.tokenExpirationHandler = tokenExpirationHandler
        }

        fun build() = OnfidoConfig(flowSteps, sdkToken, tokenExpirationHandler)
    }

    companion object {
        /** The configuration of the capture started last; its host asks its handler for new tokens. */
        var current: OnfidoConfig? = null
            internal set

        fun builder(context: Context) = Builder()
    }
}
