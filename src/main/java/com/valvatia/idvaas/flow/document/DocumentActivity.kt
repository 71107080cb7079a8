/*
 * Runs the document-capture step. It starts the Onfido capture flow with a token from the intent.
 * It turns the capture result into either a Document submission or a DocumentErrorScreenState in
 * DocumentViewModel, and LiveData observers set up in onCreateSafely render that state or finish
 * the activity. Token expiry crosses from ExpirationHandler to the activity through companion
 * state: the handler stores Onfido's inject callback and sends a RefreshSdkTokenEvent on the
 * static eventBus, and a coroutine collecting that bus asks the view model to refresh. A refresh
 * only reaches the view model after onCreateSafely has created the bus; otherwise the handler
 * injects null.
 */
package com.valvatia.idvaas.flow.document

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.flow.eventbus.EventBus
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.widget.CivicButton
import com.valvatia.idvaas.ui.widget.ProgressWidget
import com.onfido.android.sdk.capture.ExitCode
import com.onfido.android.sdk.capture.Onfido
import com.onfido.android.sdk.capture.OnfidoConfig
import com.onfido.android.sdk.capture.OnfidoFactory
import com.onfido.android.sdk.capture.errors.OnfidoException
import com.onfido.android.sdk.capture.token.TokenExpirationHandler
import com.onfido.android.sdk.capture.ui.camera.face.FaceCaptureStep
import com.onfido.android.sdk.capture.ui.camera.face.FaceCaptureVariantVideo
import com.onfido.android.sdk.capture.ui.options.FlowStep
import com.onfido.android.sdk.capture.upload.Captures

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

import org.koin.androidx.viewmodel.ext.android.viewModel

internal class DocumentActivity : BaseActivity(), LocalKoinComponent {
    companion object {
        /**
         * Lives in the companion so that ExpirationHandler, which holds no activity reference, can
         * reach it. A new bus replaces it on every onCreateSafely, and onDestroy cancels it.
         */
        internal lateinit var eventBus: EventBus
        /**
         * Holds the latest callback Onfido passed to refreshToken. The bus collector hands it to
         * refreshDocumentToken.
         */
        private var injectNewTokenFunction: ((String?) -> Unit)? = null
        /**
         * Reading a lateinit before its first assignment throws, so callers check this first.
         */
        fun isEventBusInitialized() = ::eventBus.isInitialized
    }

    private var onfido: Onfido? = null
    private val REQUEST_CODE = 600
    private val documentViewModel by viewModel<DocumentViewModel>()

    /**
     * Used both by the exit dialog and by the error screen's cancel button. It records the cancel
     * event and notifies the view model. It then calls the base back handling directly, so this
     * class's onBackPressed check and dialog are not applied a second time.
     */
    private val cancelDocumentCapture: () -> Unit = {
        Analytics.sendEvent(getString(R.string.tracking_cancel_document))
        documentViewModel.onBackPressed()
        super.onBackPressed()
    }

    override fun onCreateSafely(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_document)

        // The logo loader stays visible until the error-state observer applies a state's own
        // progressState.
        findViewById<ProgressWidget>(R.id.loadingView).setState(ProgressState.LoadingLogo)

        // The capture screen launches only on a fresh start. After recreation, the state held by
        // the view model is rendered again and capture is not relaunched.
        if (savedInstanceState == null) {
            documentViewModel.setErrorState(DocumentErrorScreenState())
            startDocumentCapture()
        }

        // A result is handled only when getContentIfNotHandled returns a non-null value.
        documentViewModel.submitDocumentCompleteEvent.observe(this, Observer { event ->
            event?.getContentIfNotHandled()?.let { result ->
                when (result) {
                    is Success -> {
                        documentViewModel.completeFlow()
                        finish()
                    }
                    is Fail -> {
                        // Only InternalError and MANUAL_REVIEW end the flow as failed. Any other
                        // code shows its message in a long toast and leaves the activity open on
                        // its current screen state.
                        if (result.value.errorCode == InternalSDKError.ErrorCode.InternalError ||
                            result.value.errorCode == InternalSDKError.ErrorCode.MANUAL_REVIEW
                        ) {
                            documentViewModel.failFlow(result.value)
                            finish()
                        } else {
                            Toast.makeText(this, result.value.message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
        })

        // Applies each DocumentErrorScreenState to the error view, the title, the progress widget,
        // the optional subtitle and both buttons.
        documentViewModel.documentErrorLiveData.observe(this, { viewState ->

            findViewById<LinearLayout>(R.id.errorView).visibility =
                if (viewState.showErrorScreen) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.errorTitle).text = getString(viewState.title)
            findViewById<ProgressWidget>(R.id.loadingView).setState(viewState.progressState)

            // A non-null subtitle is set and shown, and a null one hides the view. This way a
            // subtitle from an earlier state never stays on screen.
            viewState.subtitle?.let { subtitle ->
                findViewById<TextView>(R.id.errorSubtitle).text = getString(subtitle)
                findViewById<TextView>(R.id.errorSubtitle).visibility = View.VISIBLE
            }
            if (viewState.subtitle == null) {
                findViewById<TextView>(R.id.errorSubtitle).visibility = View.GONE
            }
            // Only positiveButton's visibility follows showRetry. negativeButton keeps its layout
            // visibility.
            findViewById<CivicButton>(R.id.positiveButton).visibility =
                if (viewState.showRetry) View.VISIBLE else View.GONE

            // Swapped roles make positive cancel and negative resume capture. For example, a
            // consent-denied exit shows "cancel verification" on the positive button and "resume
            // verification" on the negative one.
            if (viewState.swapButtons) {
                findViewById<CivicButton>(R.id.positiveButton).text =
                    getString(R.string.button_cancel_verification)
                findViewById<CivicButton>(R.id.positiveButton).setOnClickListener {
                    cancelDocumentCapture()
                }
                findViewById<CivicButton>(R.id.negativeButton).text =
                    getString(R.string.button_resume_verification)
                findViewById<CivicButton>(R.id.negativeButton).setOnClickListener {
                    startDocumentCapture()
                }
            } else {
                findViewById<CivicButton>(R.id.positiveButton).text =
                    getString(R.string.button_retry_verification)
                findViewById<CivicButton>(R.id.positiveButton).setOnClickListener {
                    startDocumentCapture()
                }
                findViewById<CivicButton>(R.id.negativeButton).text =
                    getString(R.string.button_cancel_verification)
                findViewById<CivicButton>(R.id.negativeButton).setOnClickListener {
                    cancelDocumentCapture()
                }
            }
        })

        sendViewEvent(R.string.tracking_screen_collection_document)
        // Each creation installs a new bus, replacing any earlier one held by the companion.
        eventBus = EventBus()
        GlobalScope.launch {
            // The first value from the bus is dropped. After that, each RefreshSdkTokenEvent
            // triggers a refresh with whatever callback ExpirationHandler last stored.
            eventBus.bus.asFlow().drop(1)
                .filter { it is RefreshSdkTokenEvent }
                .map { it as RefreshSdkTokenEvent }
                .collect {
                    documentViewModel.refreshDocumentToken(injectNewTokenFunction)
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard covers the case where eventBus was never assigned, because the lateinit would
        // throw.
        if (isEventBusInitialized()) {
            eventBus.bus.cancel()
        }
    }

    override fun onBackPressed() {
        // Back does nothing while any progress indicator is showing, or while no state has been
        // set yet (null is not Gone). Only once progressState is Gone does the user get the exit
        // confirmation.
        if (documentViewModel.documentErrorLiveData.value?.progressState != ProgressState.Gone) {
            return
        }
        showConfirmExitDialog(cancelDocumentCapture)
    }

    private fun startDocumentCapture() {
        // A missing or null "onfidoKey" extra fails the flow with InternalError and closes the
        // activity instead of launching capture.
        intent.getStringExtra("onfidoKey")?.let { onfidoToken ->
            onfido = OnfidoFactory.create(this).client
            onfido!!.startActivityForResult(
                this,
                REQUEST_CODE,
                OnfidoConfig.builder(this)
                    .withCustomFlow(
                        if (intent.getBooleanExtra("onfidoFaceCaptureKey", false)) {
                            arrayOf(
                                FlowStep.CAPTURE_DOCUMENT,
                                FaceCaptureStep(FaceCaptureVariantVideo())
                            )
                        } else {
                            arrayOf(FlowStep.CAPTURE_DOCUMENT)
                        }
                    )
                    .withSDKToken(onfidoToken, ExpirationHandler())
                    .build()
            )
        } ?: run {
            documentViewModel.failFlow(
                InternalSDKError(
                    InternalSDKError.ErrorCode.InternalError,
                    "onfido key missing or null",
                    InternalSDKError.VerificationStep.DOCUMENT
                )
            )
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A newly created client parses the returned intent and reports through exactly one of the
        // listener methods below.
        OnfidoFactory
            .create(this)
            .client
            .handleActivityResult(
                resultCode,
                data,
                object : Onfido.OnfidoResultListener {
                    override fun userCompleted(captures: Captures) {
                        // Only the document part of the captures is submitted here. Front and back
                        // each become a DocumentSide of type name and id, and either side may be
                        // null.
                        captures.document?.let {
                            // The error view is hidden and FinalizingUpload shown before
                            // submitting. The outcome arrives later through
                            // submitDocumentCompleteEvent.
                            documentViewModel.setErrorState(
                                DocumentErrorScreenState(
                                    showErrorScreen = false,
                                    progressState = ProgressState.FinalizingUpload
                                )
                            )
                            val document =
                                Document(
                                    it.front?.let { DocumentSide(it.type.name, it.id) },
                                    it.back?.let { DocumentSide(it.type.name, it.id) })
                            documentViewModel.submitDocument(document)
                        }
                            ?: run {
                                // A completed capture with no document fails the flow with
                                // InternalError and closes.
                                documentViewModel.failFlow(
                                    InternalSDKError(
                                        InternalSDKError.ErrorCode.InternalError,
                                        "document missing",
                                        InternalSDKError.VerificationStep.DOCUMENT
                                    )
                                )
                                finish()
                            }
                    }

                    override fun userExited(exitCode: ExitCode) {
                        // Every exit shows the incomplete title with swapped buttons, so cancel is
                        // primary and resume is secondary. Consent denial also adds an explanatory
                        // subtitle.
                        when (exitCode) {
                            ExitCode.USER_CONSENT_DENIED -> {
                                documentViewModel.setErrorState(
                                    DocumentErrorScreenState(
                                        showErrorScreen = true,
                                        title = R.string.error_validation_document_title_incomplete,
                                        subtitle = R.string.error_validation_document_subtitle_consent_denied,
                                        showRetry = true,
                                        swapButtons = true
                                    )
                                )
                            }
                            else -> {
                                documentViewModel.setErrorState(
                                    DocumentErrorScreenState(
                                        showErrorScreen = true,
                                        title = R.string.error_validation_document_title_incomplete,
                                        swapButtons = true,
                                        showRetry = true
                                    )
                                )
                            }
                        }
                    }

                    // Capture errors show the can-retry title in the normal button order, so the
                    // primary button restarts capture and the secondary one cancels.
                    override fun onError(exception: OnfidoException) {
                        documentViewModel.setErrorState(
                            DocumentErrorScreenState(
                                showErrorScreen = true,
                                title = R.string.error_validation_document_title_can_retry,
                                showRetry = true
                            )
                        )
                    }
                }
            )
    }

    /**
     * This nested class has no activity reference and works only through companion state.
     */
    class ExpirationHandler : TokenExpirationHandler {
        override fun refreshToken(injectNewToken: (String?) -> Unit) {
            // Each call overwrites the previous callback, so only the latest request receives a
            // refreshed token.
            injectNewTokenFunction = injectNewToken
            GlobalScope.launch {
                // With no bus, or one already cancelled by onDestroy (send throws
                // ClosedSendChannelException), null is injected at once rather than leaving the
                // request unanswered.
                if (!isEventBusInitialized()) {
                    injectNewToken(null)
                } else {
                    try {
                        eventBus.send(RefreshSdkTokenEvent())
                    } catch (e: ClosedSendChannelException) {
                        injectNewToken(null)
                    }
                }
            }
        }
    }

    /**
     * The event carries no data. The Unit property only gives the data class its required
     * constructor parameter.
     */
    data class RefreshSdkTokenEvent(val content: Unit = Unit)
}
