/*
 * Stand-in for the document-capture SDK (com.onfido.android.sdk.capture): not served here; on a
 * device it runs its own camera screens and talks to the vendor's service. Only the members the
 * project calls. The capture runs in another activity, started for a result; its outcome comes
 * back through the activity result, as the device's would, and Onfido.handleActivityResult reads
 * it (see OnfidoFactory.kt for the extras).
 */
package com.onfido.android.sdk.capture.ui.camera.face

import com.onfido.android.sdk.capture.ui.options.FlowStep

/** How the face is captured. */
open class FaceCaptureVariant(val name: String)

class FaceCaptureVariantVideo : FaceCaptureVariant("VIDEO")

/** A face capture step, after the document in a custom flow. */
class FaceCaptureStep(val variant: FaceCaptureVariant) : FlowStep("CAPTURE_FACE_" + variant.name)
