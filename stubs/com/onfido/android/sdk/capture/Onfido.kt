/*
 * Stand-in for the document-capture SDK (com.onfido.android.sdk.capture): not served here; on a
 * device it runs its own camera screens and talks to the vendor's service. Only the members the
 * project calls. The capture runs in another activity, started for a result; its outcome comes
 * back through the activity result, as the device's would, and Onfido.handleActivityResult reads
 * it (see OnfidoFactory.kt for the extras).
 */
package com.onfido.android.sdk.capture

import android.app.Activity
import android.content.Intent
import com.onfido.android.sdk.capture.errors.OnfidoException
import com.onfido.android.sdk.capture.upload.Captures

interface Onfido {
    fun startActivityForResult(activity: Activity, requestCode: Int, config: OnfidoConfig)

    fun handleActivityResult(resultCode: Int, intent: Intent?, callback: OnfidoResultListener)

    interface OnfidoResultListener {
        fun userCompleted(captures: Captures)
        fun userExited(exitCode: ExitCode)
        fun onError(exception: OnfidoException)
    }
}

/** Why the user left the capture without finishing it. */
enum class ExitCode {
    USER_LEFT_ACTIVITY,
    USER_CONSENT_DENIED,
    CAMERA_PERMISSION_DENIED
}

/** Type of a captured document. */
enum class DocumentType {
    PASSPORT,
    DRIVING_LICENCE,
    NATIONAL_IDENTITY_CARD,
    RESIDENCE_PERMIT,
    VISA,
    WORK_PERMIT,
    GENERIC,
    UNKNOWN
}
