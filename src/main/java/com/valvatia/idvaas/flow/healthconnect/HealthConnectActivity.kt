/*
 * Hosts the health-connect capture screen. It reads a token from the launching intent and
 * configures a FlowWebView with URL, event and load callbacks. It then initializes the web view
 * with that token, while a progress container stands in for the hidden web view until loading
 * completes. Results arrive two ways. A web view event completes the flow directly. The view
 * model's submit-complete LiveData delivers either a Success, which completes the flow, or a Fail,
 * which ends the flow for an internal error and otherwise only shows a toast. Back presses are
 * ignored while progress is shown; otherwise a confirmation dialog guards cancellation.
 */
package com.valvatia.idvaas.flow.healthconnect

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.webview.FlowWebView
import com.valvatia.idvaas.flow.webview.WebViewEvent
import com.valvatia.idvaas.flow.webview.WebViewEventCallback
import com.valvatia.idvaas.flow.webview.WebViewLoadedCallback
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.showConfirmExitDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class HealthConnectActivity : BaseActivity(), LocalKoinComponent {
    /**
     * Provided through Koin and scoped to this activity, so it outlives recreation of the activity
     * while the web view does not.
     */
    private val healthViewModel by viewModel<HealthConnectViewModel>()

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_health_connect)

        // If this extra is absent, capture never starts and the progress container stays visible,
        // though the observer below is still registered.
        val healthConnectToken = intent.getStringExtra("healthConnectTokenKey")

        // The web view starts hidden with progress shown; onLoadComplete swaps the two.
        findViewById<FlowWebView>(R.id.webView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.progressContainer).visibility = View.VISIBLE

        healthConnectToken?.let {
            // start the health connect capture on every creation: a recreated screen has a new
            // web view to configure and initialize
            startHealthConnectCapture(it)
        }

        // A null result, or content already taken through getContentIfNotHandled, is skipped
        // without any action.
        healthViewModel.submitHealthConnectCompleteEvent.observe(
            this,
        ) { result ->
            result?.getContentIfNotHandled()?.let { content ->
                when (content) {
                    is Success -> {
                        // The flow is completed with the success value before the activity
                        // finishes.
                        healthViewModel.completeFlow(content.value)
                        finish()
                    }

                    is Fail -> {
                        // Only an internal SDK error ends the flow. Any other error code keeps the
                        // user on this screen with a toast showing the error message.
                        if (content.value.errorCode == InternalSDKError.ErrorCode.InternalError) {
                            healthViewModel.failFlow(content.value)
                            finish()
                        } else {
                            Toast.makeText(this, content.value.message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        }
        // The screen-view event is sent on every creation, including recreations.
        sendViewEvent(R.string.tracking_screen_collection_health_connect)
    }

    /**
     * cancels the capture once the user confirms leaving
     */
    private val cancelHealthConnectCapture: () -> Unit = {
        Analytics.sendEvent(getString(R.string.tracking_cancel_document))
        healthViewModel.onBackPressed()
        super.onBackPressed()
    }

    override fun onBackPressed() {
        // While progress is shown, back is swallowed entirely. A null value counts as not showing
        // progress, so the dialog appears.
        if (healthViewModel.showProgress.value == true) return
        // Cancellation runs only if the user confirms in the dialog.
        showConfirmExitDialog(cancelHealthConnectCapture)
    }

    /**
     * Must run after setContentView because it looks up views by id. Configure precedes
     * initialize, so the callbacks are attached before the token is handed to the web view.
     */
    private fun startHealthConnectCapture(healthKeyToken: String) {
        findViewById<FlowWebView>(R.id.webView)
            .configure(
                HealthConnectWebViewConfig().apply {
                    urlCallback =
                        object : HealthConnectWebViewUrlCallback {
                            override fun openUrl(url: String) {
                                // Links open in an external app, not inside the web view. A link
                                // that no app can handle is not opened.
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                try {
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                }
                            }
                        }
                },
                object : WebViewEventCallback {
                    override fun onEvent(event: WebViewEvent) {
                        // A web view event completes the flow directly, bypassing the Success/Fail
                        // handling in the observer above.
                        healthViewModel.completeFlow(event)
                        finish()
                    }
                },
                object : WebViewLoadedCallback {
                    override fun onLoadComplete() {
                        // Loading finished: hide progress and reveal the web view, reversing the
                        // initial state set in onCreateSafely.
                        findViewById<LinearLayout>(R.id.progressContainer).visibility = View.GONE
                        findViewById<FlowWebView>(R.id.webView).visibility = View.VISIBLE
                    }
                },
            )

        findViewById<FlowWebView>(R.id.webView).initialize(healthKeyToken)
    }
}
