/*
 * Stand-in for the document-capture SDK (com.onfido.android.sdk.capture): not served here; on a
 * device it runs its own camera screens and talks to the vendor's service. Only the members the
 * project calls. The capture runs in another activity, started for a result; its outcome comes
 * back through the activity result, as the device's would, and Onfido.handleActivityResult reads
 * it (see OnfidoFactory.kt for the extras).
 */
package com.onfido.android.sdk.capture.ui.options

/** One step of a capture flow. */
open class FlowStep(val name: String) {
    companion object {
        @JvmField
        val CAPTURE_DOCUMENT = FlowStep("CAPTURE_DOCUMENT")
    }
}
