/*
 * Runs a face liveness check with the FaceTec SDK and hands the outcome to LivenessViewModel,
 * whose completion, error-screen and config-refetch events the activity observes. On a fresh start
 * it resets the error state and calls initializeAndStartFaceTec, which initializes the SDK from
 * the view model's livenessCheckProvider when needed and then calls startFaceTec. startFaceTec
 * either shows the locked-out state or builds an authentication or enrollment processor for the
 * capture mode read from the intent. The session result comes back through onActivityResult, is
 * turned into a Liveness by createLiveness and passed to processLivenessResult together with any
 * lockout duration. The error screen's buttons lead back into startFaceTec, a config refetch or
 * cancellation.
 */
package com.valvatia.idvaas.flow.liveness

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
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Logger
import com.valvatia.idvaas.shared.util.MD5
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.BaseActivity
import com.valvatia.idvaas.ui.ViewModelEvent
import com.valvatia.idvaas.ui.showConfirmExitDialog
import com.valvatia.idvaas.ui.showDemoWatermark
import com.valvatia.idvaas.ui.sendViewEvent
import com.valvatia.idvaas.ui.widget.CivicButton
import com.facetec.sdk.FaceTecSDK
import com.facetec.sdk.FaceTecSDKStatus
import com.facetec.sdk.FaceTecSessionActivity
import com.facetec.sdk.FaceTecSessionResult

import pribeZo.AuthenticateProcessor
import pribeZo.EnrollmentProcessor
import pribeZo.FacetecConfig
import pribeZo.FacetecErrorLogCallback
import pribeZo.Processor

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * These getters call findViewById on every access rather than caching, so they only find the views
 * after setContentView has run in onCreateSafely.
 */
private val LivenessActivity.errorView get() = findViewById<LinearLayout>(R.id.errorView)
private val LivenessActivity.errorTitle get() = findViewById<TextView>(R.id.errorTitle)
private val LivenessActivity.errorSubtitle get() = findViewById<TextView>(R.id.errorSubtitle)
private val LivenessActivity.lockedOutTimer get() = findViewById<TextView>(R.id.lockedOutTimer)
private val LivenessActivity.positiveButton get() = findViewById<CivicButton>(R.id.positiveButton)
private val LivenessActivity.negativeButton get() = findViewById<CivicButton>(R.id.negativeButton)

internal class LivenessActivity : BaseActivity(), LocalKoinComponent {
    /** SHARED VARIABLES */
    private val livenessViewModel: LivenessViewModel by viewModel()
    // Supplies the main coroutine context used by every GlobalScope.launch here, so view model and
    // view calls made from SDK callbacks run on it.
    private val coroutineContextProvider = CoroutineContextProvider()
    // Set once at the top of onCreateSafely; startFaceTec and onActivityResult read it, so neither
    // may run before that assignment.
    private lateinit var faceCaptureMode: FaceCaptureMode

    /** The FacetecMode can only be set through the intent. To change the FacetecMode you would need to re-create the activity. */
    override fun onCreateSafely(savedInstanceState: Bundle?) {
        // A missing extra falls back to ENROLLMENT, while a name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        val faceCaptureModeName = intent.getStringExtra("faceCaptureMode") ?: FaceCaptureMode.ENROLLMENT.name
        faceCaptureMode = FaceCaptureMode.valueOf(faceCaptureModeName)
        setContentView(R.layout.activity_liveness)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Only on a fresh creation: after recreation the view model keeps its error state and no
        // new session is started, so the observers below redraw the screen from what the view
        // model already holds.
        if(savedInstanceState == null) {
            livenessViewModel.setErrorState(LivenessErrorScreenState())
            initializeAndStartFaceTec()
        }
        showDemoWatermark(errorView)
        sendViewEvent(R.string.tracking_screen_collection_liveness)

        // One observer serves both enrollment and authentication completion: Success completes the
        // flow with the response, and Fail reports the error with its code replaced by
        // UserFailedLivenessCheck whatever it was before; both then close the activity.
        val authCompleteEventObserver = Observer<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>> { event ->
            event?.getContentIfNotHandled()?.let {
                when (it) {
                    is Success -> {
                        livenessViewModel.completeFlow(it.value)
                        finish()
                    }
                    is Fail -> {
                        livenessViewModel.failFlow(it.value.copy(errorCode = InternalSDKError.ErrorCode.UserFailedLivenessCheck))
                        finish()
                    }
                }
            }
        }
        livenessViewModel.getEnrollmentCompleteEvent().observe(this, authCompleteEventObserver)
        livenessViewModel.getAuthenticationCompleteEvent().observe(this, authCompleteEventObserver)

        // The enrollment id identifies the user towards FaceTec
        livenessViewModel.getIdentityAuthIdLiveData().observe(this, Observer { enrollmentId ->
            FacetecConfig.externalDatabaseRefID = enrollmentId
        })

        // Redraws the whole error screen from one state, setting every view's visibility on each
        // emission, so nothing carries over from the previously shown state.
        livenessViewModel.getLivenessErrorLiveData().observe(this, Observer {
            errorView.visibility = if (it.showScreen) View.VISIBLE else View.GONE
            errorTitle.text = getString(it.title)
            lockedOutTimer.visibility = if(it.showLockoutTimer) View.VISIBLE else View.GONE
            lockedOutTimer.text = it.lockoutTimerText

            if (it.subtitle != null) {
                errorSubtitle.text = getString(it.subtitle)
                errorSubtitle.visibility = View.VISIBLE
            } else {
                errorSubtitle.visibility = View.GONE
            }
            positiveButton.visibility = if(it.showRetry) View.VISIBLE else View.GONE

            // With swapButtons the positive button cancels and the negative one resumes the
            // session; otherwise the positive button retries and the negative one cancels.
            if (it.swapButtons) {
                positiveButton.text = getString(R.string.button_cancel_verification)
                positiveButton.setOnClickListener { cancelLiveness() }
                negativeButton.text = getString(R.string.button_resume_verification)
                negativeButton.setOnClickListener { startFaceTec() }
            } else {
                positiveButton.text = getString(R.string.button_retry_verification)
                // The lambda captures the state that was emitted when the listener was set, so
                // refetchConfigs comes from that state, not from a later one.
                positiveButton.setOnClickListener { _ -> // refetch the liveness configs first when the error state asks for it
                    if(it.refetchConfigs) livenessViewModel.refetchLivenessConfigs() else startFaceTec()
                }
                negativeButton.text = getString(R.string.button_cancel_verification)
                negativeButton.setOnClickListener { cancelLiveness() }
            }
        })

        // Once configs have been refetched, initialization is run again if the SDK needs it, and a
        // new session is started.
        livenessViewModel.getRefetchConfigCompleteEvent().observe(this, Observer {
            initializeAndStartFaceTec()
        })
    }

    private fun hideError() {
        errorView.visibility = View.GONE
    }

    private fun initializeAndStartFaceTec() {
        /*
        If the FaceTec SDK has not been initialized yet, it is initialized here before the session is started.
         */
        val status = FaceTecSDK.getStatus(this@LivenessActivity)
        if (status == FaceTecSDKStatus.INITIALIZED) {
            startFaceTec()
        } else {
            //* Initialize the FaceTec SDK. *//
            FacetecConfig.BaseURL = livenessViewModel.livenessCheckProvider.baseUrl
            FacetecConfig.DeviceKeyIdentifier = livenessViewModel.livenessCheckProvider.deviceLicenseKeyIdentifier

            FaceTecSDK.initializeInProductionMode(LivenessActivity@ this,
                livenessViewModel.livenessCheckProvider.license,
                livenessViewModel.livenessCheckProvider.deviceLicenseKeyIdentifier,
                livenessViewModel.livenessCheckProvider.encryptionKey,
                object: FaceTecSDK.InitializeCallback() {
                    override fun onCompletion(successful: Boolean) {
                        if (successful) {
                            Timber.d("FaceTec initialized successfully as part of Ignite Liveness Flow")
                            // livenessSDKInitialized is only ever set to true here; a failed
                            // initialization leaves it unchanged.
                            livenessViewModel.livenessCheckProvider.livenessSDKInitialized = successful
                            // startFaceTec touches views, so it is launched on the main context
                            // rather than run directly inside the callback.
                            GlobalScope.launch(coroutineContextProvider.main) { startFaceTec() }
                        } else {
                            Timber.d("FaceTec initialized = ${if (successful) "SUCCESS" else "FAILURE"} as part of Ignite Liveness Flow")
                            GlobalScope.launch(coroutineContextProvider.main) {
                                // On failure the status is read again and handed to
                                // processInitializeError, which chooses the error state to show.
                                val status = FaceTecSDK.getStatus(this@LivenessActivity)
                                livenessViewModel.processInitializeError(status)
                            }
                        }
                    }
                }
            )
        }
    }

    fun startFaceTec() {
        /**
         * Sanity check to make sure we have actually initialized the FaceTec SDK before we launch a session.
         */
        if (FaceTecSDK.getStatus(this@LivenessActivity) != FaceTecSDKStatus.INITIALIZED && FaceTecSDK.getStatus(this@LivenessActivity) != FaceTecSDKStatus.DEVICE_LOCKED_OUT) {
            initializeAndStartFaceTec()
        } else {
            // A lockout shows the locked-out state with the remaining seconds and returns before
            // any processor is built.
            getLockoutDurationIfLockedOut()?.let {
                GlobalScope.launch(coroutineContextProvider.main) {
                    livenessViewModel.showLockedOut(it)
                }
                return
            }

            hideError()
            hideLockoutTimer()

            setFacetecCustomization()

            Timber.d("FaceTec Mode is ${faceCaptureMode.name}")

            /* We now set the enrollmentID */
            Timber.d("FaceTec Enrollment Identifier is ${FacetecConfig.externalDatabaseRefID}")

            // The id comes from the intent; the observer on the identity auth id copies it into
            // FacetecConfig.externalDatabaseRefID.
            livenessViewModel.updateIdentityAuthId(intent.getStringExtra("enrollmentIdKey"))

            //* Create the FaceTec processor for the capture mode *//
            val sessionTokenErrorCallback = Processor.SessionTokenErrorCallback {
                GlobalScope.launch(coroutineContextProvider.main) {
                    Timber.d("Session token error")
                    livenessViewModel.setErrorState(LivenessErrorScreenStateBuilder.buildSessionTokenError())
                }
            }

            val facetecProcessor = when (faceCaptureMode) {
                FaceCaptureMode.AUTHENTICATION -> AuthenticateProcessor(this@LivenessActivity, livenessViewModel.getIdentityAuthTokenCallback(), sessionTokenErrorCallback, facetecLogger)
                FaceCaptureMode.ENROLLMENT -> EnrollmentProcessor(this@LivenessActivity, livenessViewModel.getIdentityAuthTokenCallback(), sessionTokenErrorCallback, facetecLogger)
            }

            livenessViewModel.facetecProcessor = facetecProcessor
        }
    }

    private fun hideLockoutTimer() {
        lockedOutTimer.visibility = View.GONE
    }

    // this will get called when user finishes session
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A null data intent is ignored here and only reaches the superclass; the activity
        // finishes only when processLivenessResult returns true.
        data?.let {
            val faceTecSessionResult = FaceTecSessionActivity.getSessionResultFromActivityResult(data)

            GlobalScope.launch(coroutineContextProvider.main) {
                val liveness = createLiveness(faceTecSessionResult)
                // The SDK status is mapped by its name, so LivenessSessionStatus needs a constant
                // for every status name the SDK can return or valueOf throws.
                val status = LivenessSessionStatus.valueOf(faceTecSessionResult.status.name)

                val processed = livenessViewModel.processLivenessResult(liveness, status, faceCaptureMode, getLockoutDurationIfLockedOut())
                if(processed) finish()
            }
        }

        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onBackPressed() {
        // Back first asks for confirmation, then runs cancelLiveness.
        showConfirmExitDialog(cancelLiveness)
    }

    // Sends the cancel tracking event, tells the view model, then calls the base back handling
    // directly, which skips the confirmation dialog.
    private val cancelLiveness = {
        Analytics.sendEvent(getString(com.valvatia.identity.R.string.tracking_cancel_liveness))
        livenessViewModel.onBackPressed()
        super.onBackPressed()
    }

    /**
     * Returns the number of seconds until the user can retry liveness checks. Returns null if there is no current lockout.
     */
    private fun getLockoutDurationIfLockedOut(): Int? {
        if(FaceTecSDK.isLockedOut(this)) {
            // For example, an end time 90,500 ms after now gives 90 seconds after integer
            // division; a null end time gives null even while locked out.
            return FaceTecSDK.getLockoutEndTime(this)?.let { ((it - System.currentTimeMillis()) / 1000).toInt() }
        }
        return null
    }

    internal fun createLiveness(faceTecSessionResult: FaceTecSessionResult): Liveness? {
        var liveness: Liveness? = null
        // Only the first audit trail entry is used; an empty list or a null or empty first entry
        // makes the result null.
        if (faceTecSessionResult.auditTrailCompressedBase64.isNotEmpty() && !faceTecSessionResult.auditTrailCompressedBase64[0].isNullOrEmpty()) {
            faceTecSessionResult.auditTrailCompressedBase64[0]?.let {
                // The decoded bytes are hashed with MD5, while the Liveness keeps the original
                // Base64 string and the face scan; a missing session id is stored as
                // "noSessionId".
                val livenessFaceScanReport = Base64.decode(it, Base64.DEFAULT)
                val livenessFaceScanReportHashMd5 = MD5.calculateMD5(livenessFaceScanReport)
                val livenessFaceScanReportViz = faceTecSessionResult.faceScanBase64
                liveness = Liveness(
                    true,
                    it,
                    livenessFaceScanReportHashMd5,
                    livenessFaceScanReportViz,
                    faceTecSessionResult.sessionId ?: "noSessionId"
                )
            }
        }
        return liveness
    }

    // Routes processor error messages to Logger.error; it is built during construction, so it
    // exists before startFaceTec passes it to a processor.
    private val facetecLogger = object : FacetecErrorLogCallback {
        override fun logError(message: String) {
            Logger.error(message)
        }
    }
}
