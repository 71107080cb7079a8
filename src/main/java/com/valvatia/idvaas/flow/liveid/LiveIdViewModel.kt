/*
 * Links a face-capture session to the rest of the identity flow. The view model passes LiveData
 * and commands through to LiveIdRepository and reports the end of the flow through
 * LiveIdFlowCallback. After a session, processLiveIdResult reads the stored facetecProcessor and
 * the session status. It then starts enrollment or authentication in the repository, shows a
 * lockout or error screen through the repository's error state, or ends the flow with a failure.
 * The processor must be assigned before results are processed, because its success and
 * network-error flags decide which path is taken.
 */
package com.valvatia.idvaas.flow.liveid

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.valvatia.idvaas.flow.FaceCaptureMode
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import com.valvatia.idvaas.flow.liveness.LivenessErrorScreenState
import com.valvatia.idvaas.flow.liveness.LivenessErrorScreenStateBuilder
import com.valvatia.idvaas.flow.liveness.LivenessSessionStatus
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Logger
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent
import com.facetec.sdk.FaceTecSDKStatus

import pribeZo.IdentityAuthTokenCallback
import pribeZo.Processor

import timber.log.Timber

internal class LiveIdViewModel(
    private val liveIdRepository: LiveIdRepository,
    private val liveIdFlowCallback: LiveIdFlowCallback,
    val livenessCheckProvider: LivenessCheckProvider
) : ViewModel() {

    /**
     * Read only by processLiveIdResult. While it is null, both flag checks are false, so a
     * SESSION_COMPLETED_SUCCESSFULLY status ends on the generic error screen instead of starting
     * enrollment or authentication.
     */
    var facetecProcessor: Processor? = null

    /**
     * These getters hand out the repository's LiveData directly, so observers see whatever the
     * repository posts.
     */
    fun getIdentityAuthIdLiveData(): LiveData<String> = liveIdRepository.identityAuthIdLiveData

    fun getEnrollmentCompleteEvent(): LiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>> =
        liveIdRepository.enrollmentCompleteEvent

    fun getAuthenticationCompleteEvent(): LiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>> =
        liveIdRepository.authenticationCompleteEvent

    fun getRefetchConfigCompleteEvent(): LiveData<ViewModelEvent<Result<Unit, InternalSDKError>>> =
        liveIdRepository.refetchConfigCompleteEvent

    fun getLiveIdErrorLiveData(): LiveData<LivenessErrorScreenState> = liveIdRepository.liveIdErrorLiveData

    /**
     * The repository itself serves as the token callback, because the repository object is what
     * this method returns.
     */
    fun getIdentityAuthTokenCallback(): IdentityAuthTokenCallback =
        liveIdRepository

    fun setErrorState(liveIdErrorScreenState: LivenessErrorScreenState) {
        liveIdRepository.setErrorState(liveIdErrorScreenState)
    }

    fun showLockedOut(lockoutDurationInSeconds: Int) {
        liveIdRepository.showLockedOut(lockoutDurationInSeconds)
    }

    fun refetchLivenessConfigs() {
        liveIdRepository.refetchLivenessConfigs()
    }

    /**
     * Ends the flow with a Success result; failFlow below does the same with a Fail.
     */
    fun completeFlow(identityAuthResponse: IdentityAuthResponse) {
        liveIdFlowCallback.complete(Success(identityAuthResponse))
    }

    fun failFlow(internalSDKError: InternalSDKError) {
        liveIdFlowCallback.complete(Fail(internalSDKError))
    }

    /**
     * Back navigation ends the whole flow as a UserCancelled failure with an empty message. The
     * in-session cancel statuses differ: they only show the cancel error screen and keep the flow
     * open.
     */
    fun onBackPressed() {
        liveIdFlowCallback.complete(
            Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.UserCancelled,
                    "",
                    InternalSDKError.VerificationStep.LIVEID
                )
            )
        )
    }

    fun updateIdentityAuthId(id: String?) {
        liveIdRepository.updateIdentityAuthId(id)
    }

    /**
     * Shows the initialization error screen through setErrorState and leaves the flow open.
     */
    fun processInitializeError(status: FaceTecSDKStatus) {
        setErrorState(LivenessErrorScreenStateBuilder.buildInitializationError())
    }

    // Returns true when the flow has been ended through the flow callback.
    fun processLiveIdResult(
        liveId: LiveId?,
        livenessSessionStatus: LivenessSessionStatus,
        faceCaptureMode: FaceCaptureMode,
        lockoutDurationInSeconds: Int? = null
    ): Boolean {

        // Logs SUCCESS only when a processor is set and its isSuccess is true; a null processor
        // logs FAILURE.
        Timber.d("FaceTec session was ${
            if (facetecProcessor?.isSuccess == true) "SUCCESS" else "FAILURE"
        } and result: $livenessSessionStatus")

        // Both the processor's own success flag and the session status must agree. If the status
        // is successful but the flag is not, control falls through to the when below, which picks
        // a connectivity or generic error screen.
        if (facetecProcessor?.isSuccess == true && livenessSessionStatus == LivenessSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            // also runs the mode-specific call only for a non-null liveId and yields that same
            // value, so a null liveId skips every call and is caught by the check below.
            // Authentication does not pass liveId to the repository, and modes other than the two
            // listed start nothing.
            val liveIdForProcessing =
                liveId?.also { liveIdNonNull ->
                    when (faceCaptureMode) {
                        FaceCaptureMode.ENROLLMENT -> liveIdRepository.enroll(liveIdNonNull)
                        FaceCaptureMode.AUTHENTICATION -> liveIdRepository.authenticate()
                        else -> {}
                    }
                }

            if (liveIdForProcessing == null) {
                Logger.error(
                    "Error getting liveness information after user session"
                )

                liveIdFlowCallback.complete(
                    Fail(
                        InternalSDKError(
                            errorCode = InternalSDKError.ErrorCode.UserFailedLivenessCheck,
                            message = "Could not get user liveness information",
                            verificationStep = InternalSDKError.VerificationStep.LIVEID
                        )
                    )
                )
                return true
            }
            // Enrollment or authentication has been started, so the flow stays open and false is
            // returned.
            return false
        }

        // A lockout duration outranks the status. With LOCKED_OUT and 30 seconds, the lockout
        // screen is shown for 30 and false is returned. LOCKED_OUT with no duration ends the flow
        // in the branch below.
        if (lockoutDurationInSeconds != null) {
            liveIdRepository.showLockedOut(lockoutDurationInSeconds)
            return false
        }

        when (livenessSessionStatus) {
            // Key and guidance-image problems end the flow with a failure whose message names the
            // status.
            LivenessSessionStatus.ENCRYPTION_KEY_INVALID,
            LivenessSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID,
            LivenessSessionStatus.MISSING_GUIDANCE_IMAGES -> {
                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )

                liveIdFlowCallback.complete(
                    Fail(
                        InternalSDKError(
                            errorCode = InternalSDKError.ErrorCode.UserFailedLivenessCheck,
                            message = "FaceTec system error: ${livenessSessionStatus.name}",
                            verificationStep = InternalSDKError.VerificationStep.LIVEID
                        )
                    )
                )
                return true
            }

            // Screen branches from here on set an error state and then reach the final return
            // false, so the flow stays open.
            LivenessSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED,
            LivenessSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED -> {
                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )

                setErrorState(
                    LivenessErrorScreenStateBuilder.buildRotationError()
                )
            }

            LivenessSessionStatus.CAMERA_PERMISSION_DENIED -> {
                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )

                setErrorState(
                    LivenessErrorScreenStateBuilder.buildCameraError()
                )
            }

            // Cancelling inside the session is not logged as an error and only shows the cancel
            // screen.
            LivenessSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON,
            LivenessSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT,
            LivenessSessionStatus.USER_CANCELLED -> {
                setErrorState(
                    LivenessErrorScreenStateBuilder.buildCancelError()
                )
            }

            LivenessSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED -> {
                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )

                setErrorState(
                    LivenessErrorScreenStateBuilder.buildConnectivityError()
                )
            }

            LivenessSessionStatus.CAMERA_INITIALIZATION_ISSUE -> {
                setErrorState(
                    LivenessErrorScreenStateBuilder.buildCameraInitialisationError()
                )

                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )
            }

            LivenessSessionStatus.CONTEXT_SWITCH -> {
                setErrorState(
                    LivenessErrorScreenStateBuilder.buildContextSwitchError()
                )
            }

            LivenessSessionStatus.GRACE_PERIOD_EXCEEDED -> {
                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )

                setErrorState(
                    LivenessErrorScreenStateBuilder.buildGracePeriodExceededError()
                )
            }

            LivenessSessionStatus.UNKNOWN_INTERNAL_ERROR -> {
                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )

                setErrorState(
                    LivenessErrorScreenStateBuilder.buildUnknownInternalError()
                )
            }

            LivenessSessionStatus.SESSION_UNSUCCESSFUL -> {
                Logger.error(
                    "Liveness error after user session: ${livenessSessionStatus.name}"
                )

                setErrorState(
                    LivenessErrorScreenStateBuilder.buildSessionUnsuccesfulError()
                )
            }

            // Reached only when the processor flag was not true, including when no processor is
            // set. A network error on the processor gives the connectivity screen; anything else
            // gives the generic one.
            LivenessSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> {
                if (facetecProcessor?.isNetworkError == true) {
                    setErrorState(
                        LivenessErrorScreenStateBuilder.buildConnectivityError()
                    )
                } else {
                    Logger.error(
                        "Liveness error after user session: ${livenessSessionStatus.name}\n" +
                                "This should not really happen and is one of the special FaceTec Task failed successfully quirks."
                    )

                    setErrorState(
                        LivenessErrorScreenStateBuilder.buildNonNetworkGenericError()
                    )
                }
            }

            LivenessSessionStatus.TIMEOUT -> {
                setErrorState(
                    LivenessErrorScreenStateBuilder.buildTimeoutError()
                )
            }

            // Reached only when lockoutDurationInSeconds is null, because a non-null duration has
            // already returned above.
            LivenessSessionStatus.LOCKED_OUT -> {
                liveIdFlowCallback.complete(
                    Fail(
                        InternalSDKError(
                            errorCode = InternalSDKError.ErrorCode.UserFailedLivenessCheck,
                            message = "FaceTec user error - locked out",
                            verificationStep = InternalSDKError.VerificationStep.LIVEID
                        )
                    )
                )
                return true
            }

            else -> {}
        }
        // Any status not listed above changes nothing and also returns false.
        return false
    }
}
