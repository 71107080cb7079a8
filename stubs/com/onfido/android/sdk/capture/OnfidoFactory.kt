/*
 * Stand-in for the document-capture SDK (com.onfido.android.sdk.capture): not served here; on a
 * device it runs its own camera screens and talks to the vendor's service. Only the members the
 * project calls. The capture runs in another activity, started for a result; its outcome comes
 * back through the activity result, as the device's would, and Onfido.handleActivityResult reads
 * it (see OnfidoFactory.kt for the extras).
 */
package com.onfido.android.sdk.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.onfido.android.sdk.capture.errors.OnfidoException
import com.onfido.android.sdk.capture.upload.Captures
import com.onfido.android.sdk.capture.upload.DocumentSide

class OnfidoFactory private constructor(context: Context) {
    val client: Onfido = CaptureClient(context.applicationContext)

    companion object {
        /** The action of the capture screen the client starts. */
        const val ACTION_CAPTURE = "com.onfido.android.sdk.capture.CAPTURE"
        const val EXTRA_SDK_TOKEN = "sdk_token"
        const val EXTRA_FLOW_STEPS = "flow_steps"
        /** Result extras: the captured document's type (a DocumentType name) and side ids. */
        const val EXTRA_DOCUMENT_TYPE = "document_type"
        const val EXTRA_FRONT_ID = "document_front_id"
        const val EXTRA_BACK_ID = "document_back_id"
        /** Result extra of a cancelled capture: an ExitCode name. */
        const val EXTRA_EXIT_CODE = "exit_code"
        /** Result extra of a failed capture (result code RESULT_ERROR): its message. */
        const val EXTRA_ERROR = "error"
        const val RESULT_ERROR = Activity.RESULT_FIRST_USER

        fun create(context: Context) = OnfidoFactory(context)
    }

    private class CaptureClient(private val context: Context) : Onfido {
        override fun startActivityForResult(activity: Activity, requestCode: Int, config: OnfidoConfig) {
            OnfidoConfig.current = config
            val intent = Intent(ACTION_CAPTURE)
                .putExtra(EXTRA_SDK_TOKEN, config.sdkToken)
                .putExtra(EXTRA_FLOW_STEPS, config.flowSteps.map { it.name }.toTypedArray())
            activity.startActivityForResult(intent, requestCode)
        }

        override fun handleActivityResult(resultCode: Int, intent: Intent?, callback: Onfido.OnfidoResultListener) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val type = intent?.getStringExtra(EXTRA_DOCUMENT_TYPE)?.let { DocumentType.valueOf(it) } ?: DocumentType.UNKNOWN
                    val front = intent?.getStringExtra(EXTRA_FRONT_ID)?.let { DocumentSide(it, type) }
                    val back = intent?.getStringExtra(EXTRA_BACK_ID)?.let { DocumentSide(it, type) }
                    val document = if (front == null && back == null) null else Captures.Document(front, back)
                    callback.userCompleted(Captures(document))
                }
                Activity.RESULT_CANCELED -> callback.userExited(
                    intent?.getStringExtra(EXTRA_EXIT_CODE)?.let { ExitCode.valueOf(it) } ?: ExitCode.USER_LEFT_ACTIVITY
                )
                else -> callback.onError(OnfidoException(intent?.getStringExtra(EXTRA_ERROR) ?: "capture failed"))
            }
        }
    }
}
