/*
 * Runs a FaceTec face-liveness capture and turns its outcome into a completed or failed identity
 * flow through LiveIdViewModel. onCreateSafely reads the capture mode, starts the SDK on a fresh
 * creation, and wires observers that drive the error screen, the completion events and the
 * external database reference. initializeAndStartFaceTec initializes the SDK with the provider's
 * keys when needed, then startFaceTec checks for lockout and builds a PhotoIDMatchProcessor kept
 * on the view model. The session result returns through onActivityResult, where createLiveId
 * packages the first audit-trail image and face scan for processLiveIdResult.
 */
package com.valvatia.idvaas.flow.liveid

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.valvatia.identity.R
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.facetec.setFacetecCustomization
import com.valvatia.idvaas.flow.FaceCaptureMode
import com.valvatia.idvaas.flow.liveness.Liveness
import com.valvatia.idvaas.flow.liveness.LivenessErrorScreenState
import com.valvatia.idvaas.flow.liveness.LivenessErrorScreenStateBuilder
import com.valvatia.idvaas.flow.liveness.LivenessSessionStatus
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Logger
import com.valvatia.idvaas.shared.util.MD5
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.ViewModelEvent
import com.valvatia.idvaas.ui.widget.CivicButton
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSDKStatus
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult

import pribeZo.FacetecConfig
import pribeZo.FacetecErrorLogCallback
import pribeZo.PhotoIDMatchProcessor
import pribeZo.Processor

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class LiveIdActivity : BaseActivity(), LocalKoinComponent {

    /**
     * Assigned at the start of onCreateSafely before anything reads it, so the later uses in
     * startFaceTec and onActivityResult see a value.
     */
    private lateinit var faceCaptureMode: FaceCaptureMode
    private val liveIdViewModel: LiveIdViewModel by viewModel()
    private val coroutineContextProvider = CoroutineContextProvider()
    /**
     * Passed into every PhotoIDMatchProcessor so processor errors reach the shared Logger at error
     * level.
     */
    private val facetecLogger = object : FacetecErrorLogCallback {
        override fun logError(message: String) {
            Logger.error(message)
        }
    }

    public override fun onCreateSafely(savedInstanceState: Bundle?) {
        // A missing extra falls back to ENROLLMENT, but a present string that matches no
        // FaceCaptureMode name makes valueOf throw IllegalArgumentException.
        val modeString = intent.getStringExtra("faceCaptureMode")
            ?: FaceCaptureMode.ENROLLMENT.name
        faceCaptureMode = FaceCaptureMode.valueOf(modeString)
        setContentView(R.layout.activity_liveness)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Resetting the error state and starting the SDK happen only on a fresh creation; after
        // recreation the observers registered below re-render whatever state the view model still
        // holds.
        if (savedInstanceState == null) {
            liveIdViewModel.setErrorState(LivenessErrorScreenState())
            initializeAndStartFaceTec()
        }

        val errorScreen = findViewById<LinearLayout>(R.id.errorView)
        showDemoWatermark(errorScreen)

        sendViewEvent(R.string.tracking_screen_collection_liveness)

        // One observer serves both enrollment and authentication completion; content already taken
        // from an event comes back null and is skipped, so the activity finishes once per event.
        val resultObserver = Observer<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>> { result ->
            result?.getContentIfNotHandled()?.let {
                when (it) {
                    is Success -> {
                        liveIdViewModel.completeFlow(it.value)
                        finish()
                    }
                    is Fail -> {
                        // Every failure is reported as UserFailedLivenessCheck whatever its
                        // original code, while copy keeps the error's other fields.
                        val failureError = it.value.copy(errorCode = InternalSDKError.ErrorCode.UserFailedLivenessCheck)
                        liveIdViewModel.failFlow(failureError)
                        finish()
                    }
                }
            }
        }
        liveIdViewModel.getEnrollmentCompleteEvent().observe(this, resultObserver)
        liveIdViewModel.getAuthenticationCompleteEvent().observe(this, resultObserver)

        // Keeps FacetecConfig.externalDatabaseRefID in step with the view model's id; startFaceTec
        // logs this value before building the processor.
        liveIdViewModel.getIdentityAuthIdLiveData().observe(this) {
            FacetecConfig.externalDatabaseRefID = it
        }

        // Every view of the error screen is set on each emission, so nothing from a previous state
        // survives into the new one.
        liveIdViewModel.getLiveIdErrorLiveData().observe(this) { errorState ->
            findViewById<LinearLayout>(R.id.errorView).visibility =
                if (errorState.showScreen) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.errorTitle).text = getString(errorState.title)

            findViewById<TextView>(R.id.lockedOutTimer).visibility =
                if (errorState.showLockoutTimer) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.lockedOutTimer).text = errorState.lockoutTimerText

            errorState.subtitle?.let {
                findViewById<TextView>(R.id.errorSubtitle).text = getString(it)
                findViewById<TextView>(R.id.errorSubtitle).visibility = View.VISIBLE
            }

            // Pairs with the block above: a present subtitle is shown, an absent one hides the
            // view instead of leaving old text visible.
            if (errorState.subtitle == null) {
                findViewById<TextView>(R.id.errorSubtitle).visibility = View.GONE
            }

            findViewById<CivicButton>(R.id.positiveButton).visibility =
                if (errorState.showRetry) View.VISIBLE else View.GONE
            // With swapButtons the positive button cancels and the negative button resumes via
            // startFaceTec; otherwise positive retries and negative cancels.
            if (errorState.swapButtons) {
                findViewById<CivicButton>(R.id.positiveButton).text =
                    getString(R.string.button_cancel_verification)
                findViewById<CivicButton>(R.id.positiveButton).setOnClickListener { cancelLiveness() }

                findViewById<CivicButton>(R.id.negativeButton).text =
                    getString(R.string.button_resume_verification)
                findViewById<CivicButton>(R.id.negativeButton).setOnClickListener { startFaceTec() }
            } else {
                findViewById<CivicButton>(R.id.positiveButton).text =
                    getString(R.string.button_retry_verification)
                findViewById<CivicButton>(R.id.positiveButton).setOnClickListener {
                    // Retrying with refetchConfigs does not start FaceTec directly; the view
                    // model's refetch completion event, observed below, calls
                    // initializeAndStartFaceTec.
                    if (errorState.refetchConfigs) {
                        liveIdViewModel.refetchLivenessConfigs()
                    } else {
                        startFaceTec()
                    }
                }
                findViewById<CivicButton>(R.id.negativeButton).text =
                    getString(R.string.button_cancel_verification)
                findViewById<CivicButton>(R.id.negativeButton).setOnClickListener { cancelLiveness() }
            }
        }

        liveIdViewModel.getRefetchConfigCompleteEvent().observe(this) {
            initializeAndStartFaceTec()
        }
    }

    private fun hideError() {
        findViewById<LinearLayout>(R.id.errorView).visibility = View.GONE
    }

    /**
     * Initializes the FaceTec SDK if it is not initialized yet, and then starts the FaceTec session.
     */
    private fun initializeAndStartFaceTec() {
        // Base URL and key identifier are written to FacetecConfig before initialization, and
        // initialization is skipped when the SDK already reports INITIALIZED.
        if (FaceTecSDK.getStatus(this) != FaceTecSDKStatus.INITIALIZED) {
            FacetecConfig.BaseURL = liveIdViewModel.livenessCheckProvider.baseUrl
            FacetecConfig.DeviceKeyIdentifier = liveIdViewModel.livenessCheckProvider.deviceLicenseKeyIdentifier
            FaceTecSDK.initializeInProductionMode(
                this,
                liveIdViewModel.livenessCheckProvider.license,
                liveIdViewModel.livenessCheckProvider.deviceLicenseKeyIdentifier,
                liveIdViewModel.livenessCheckProvider.encryptionKey,
                object : FaceTecSDK.InitializeCallback() {
                    override fun onCompletion(successful: Boolean) {
                        if (successful) {
                            Timber.d("FaceTec initialized successfully as part of Ignite Liveness Flow")
                            // Records on the shared provider that the SDK came up.
                            liveIdViewModel.livenessCheckProvider.livenessSDKInitialized = successful
                            // The completion callback's thread is not assumed, so startFaceTec,
                            // which touches views, is posted to the main context.
                            GlobalScope.launch(coroutineContextProvider.main) {
                                startFaceTec()
                            }
                        } else {
                            Timber.d("FaceTec initialized = ${if (successful) "SUCCESS" else "FAILURE"}" +
                                    " as part of Ignite Liveness Flow")
                            GlobalScope.launch(coroutineContextProvider.main) {
                                // The failing SDK status is handed to the view model, which turns
                                // it into an error screen state.
                                liveIdViewModel.processInitializeError(FaceTecSDK.getStatus(this@LiveIdActivity))
                            }
                        }
                    }
                })
        } else {
            startFaceTec()
        }
    }

    private fun startFaceTec() {
        // After the FaceTecSDK is initialized, determine whether the device is currently locked out
        if (FaceTecSDK.getStatus(this) == FaceTecSDKStatus.INITIALIZED
            || FaceTecSDK.getStatus(this) == FaceTecSDKStatus.DEVICE_LOCKED_OUT
        ) {
            // A non-null value means the device is locked out, even when the SDK status is
            // DEVICE_LOCKED_OUT rather than INITIALIZED.
            val lockoutDurationSecond = getLockoutDurationIfLockedOut()
            if (lockoutDurationSecond == null) {
                hideError()
                hideLockoutTimer()
                setFacetecCustomization()
                Timber.d("FaceTec Mode is ${faceCaptureMode.name}")
                Timber.d("FaceTec Enrollment Identifier is ${FacetecConfig.externalDatabaseRefID}")
                // The id from the "enrollmentIdKey" extra is pushed to the view model before the
                // processor is built and fetches its token through the view model's callback.
                liveIdViewModel.updateIdentityAuthId(intent.getStringExtra("enrollmentIdKey"))
                // The processor is stored on the view model; the session's result is read back in
                // onActivityResult.
                liveIdViewModel.facetecProcessor = PhotoIDMatchProcessor(
                    this,
                    faceCaptureMode,
                    liveIdViewModel.getIdentityAuthTokenCallback(),
                    Processor.SessionTokenErrorCallback {
                        GlobalScope.launch(coroutineContextProvider.main) {
                            Timber.d("Session token error")
                            // A session token failure switches the screen to the session token
                            // error state on the main context.
                            liveIdViewModel.setErrorState(LivenessErrorScreenStateBuilder.buildSessionTokenError())
                        }
                    },
                    facetecLogger)
            } else {
                // If lockout occurred, show the user the time they need to wait to attempt Ignite
                // again
                GlobalScope.launch(coroutineContextProvider.main) { liveIdViewModel.showLockedOut(lockoutDurationSecond) }
            }
        } else {
            // if facetec is not properly configured, initialize it again
            initializeAndStartFaceTec()
        }
    }

    private fun hideLockoutTimer() {
        findViewById<TextView>(R.id.lockedOutTimer).visibility = View.GONE
    }

    /**
     * Results without data are ignored; the lockout duration is measured again here so
     * processLiveIdResult can show a lockout caused by this very session.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null) {
            val sessionResult = FaceTecSessionActivity.getSessionResultFromActivityResult(data)
            GlobalScope.launch(coroutineContextProvider.main) {
                val success = liveIdViewModel.processLiveIdResult(
                    liveId = createLiveId(sessionResult),
                    livenessSessionStatus = LivenessSessionStatus.valueOf(sessionResult.status.name),
                    faceCaptureMode = faceCaptureMode,
                    lockoutDurationInSeconds = getLockoutDurationIfLockedOut()
                )
                // Only a successful result closes the activity; otherwise the view model's error
                // state keeps the error screen up for retry or cancel.
                if (success) {
                    finish()
                }
            }
        }
        // Called for every result, including those with null data.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back press only opens the confirmation dialog, handing it cancelLiveness as the action
        // to run.
        showConfirmExitDialog(cancelLiveness)
    }

    /**
     * Inside this lambda super.onBackPressed reaches the base class directly, so closing here does
     * not reopen the dialog from the override above.
     */
    private val cancelLiveness: () -> Unit = {
        Analytics.sendEvent(getString(R.string.tracking_cancel_liveness))
        liveIdViewModel.onBackPressed()
        super.onBackPressed()
    }

    // Remaining lockout time in seconds, or null when the device is not locked out
    private fun getLockoutDurationIfLockedOut(): Int? {
        // Integer division truncates: a lockout ending 30,500 ms from now yields 30. A locked-out
        // device with no end time also yields null.
        return if (FaceTecSDK.isLockedOut(this)) {
            FaceTecSDK.getLockoutEndTime(this)?.let {
                ((it - System.currentTimeMillis()) / 1000).toInt()
            }
        } else {
            null
        }
    }

    internal fun createLiveId(faceTecSessionResult: FaceTecSessionResult): LiveId? {
        // Only the first audit-trail image is used; an empty list or an empty first entry yields a
        // null LiveId. The MD5 is taken over the decoded image bytes, not the Base64 text.
        return faceTecSessionResult.auditTrailCompressedBase64.takeIf { it.isNotEmpty() && !it[0].isNullOrEmpty() }?.get(0)
            ?.let {
                val auditTrailImageHash =
                    MD5.calculateMD5(Base64.decode(it, Base64.DEFAULT))
                // isAlive is set to true whenever an audit-trail image exists, and a missing
                // session id is stored as "noSessionId".
                val liveness =
                    Liveness(
                        isAlive = true,
                        userImage = it,
                        md5 = auditTrailImageHash,
                        faceMap = faceTecSessionResult.faceScanBase64,
                        sessionId = faceTecSessionResult.sessionId
                            ?: "noSessionId"
                    )
                // The second argument of LiveId is always null here.
                LiveId(liveness, null)
            }
    }
}
