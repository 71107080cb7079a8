/*
 * Connects a FaceTec liveness session to the SDK's liveness flow. Screens observe LiveData exposed
 * by the repository, and each session outcome becomes either a repository call (enroll,
 * authenticate, lockout or error screen) or a final result sent through livenessFlowCallback.
 * Apart from facetecProcessor, the view model keeps no state of its own. processLivenessResult
 * reads facetecProcessor to tell success and network failure apart, so while it is null every
 * session is handled as unsuccessful. Whenever this class ends the flow, it wraps a response or an
 * InternalSDKError in Success or Fail and passes it to livenessFlowCallback.complete.
 */
package com.valvatia.idvaas.flow.liveness

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.valvatia.idvaas.flow.FaceCaptureMode
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Logger
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent
import com.facetec.sdk.FaceTecSDKStatus

import pribeZo.IdentityAuthTokenCallback
import pribeZo.Processor

import kotlin.Unit

import timber.log.Timber

internal class LivenessViewModel(
    private val livenessRepository: LivenessRepository,
    private val livenessFlowCallback: LivenessFlowCallback,
    val livenessCheckProvider: LivenessCheckProvider,
) : ViewModel() {

    /**
     * Only read in this class. While it is null, both the isSuccess and the isNetworkError
     * comparisons yield false, so a session never takes the success branch and never counts as a
     * network error.
     */
    var facetecProcessor: Processor? = null

    /**
     * This getter and the ones below return the repository's properties directly, so observers see
     * whatever the repository posts.
     */
    fun getIdentityAuthIdLiveData(): LiveData<String> {
        return livenessRepository.identityAuthIdLiveData
    }

    fun getEnrollmentCompleteEvent(): LiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>> {
        return livenessRepository.enrollmentCompleteEvent
    }

    fun getAuthenticationCompleteEvent(): LiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>> {
        return livenessRepository.authenticationCompleteEvent
    }

    fun getRefetchConfigCompleteEvent(): LiveData<ViewModelEvent<Result<Unit, InternalSDKError>>> {
        return livenessRepository.refetchConfigCompleteEvent
    }

    fun getLivenessErrorLiveData(): LiveData<LivenessErrorScreenState> {
        return livenessRepository.livenessErrorLiveData
    }

    /**
     * Returns the repository itself as its IdentityAuthTokenCallback, so token callbacks reach the
     * same object that owns the LiveData above.
     */
    fun getIdentityAuthTokenCallback(): IdentityAuthTokenCallback {
        return livenessRepository
    }

    fun setErrorState(livenessErrorScreenState: LivenessErrorScreenState) {
        livenessRepository.setErrorState(livenessErrorScreenState)
    }

    fun showLockedOut(lockoutDurationInSeconds: Int) {
        livenessRepository.showLockedOut(lockoutDurationInSeconds)
    }

    fun refetchLivenessConfigs() {
        livenessRepository.refetchLivenessConfigs()
    }

    /**
     * completeFlow and failFlow both end the flow: the response or error is wrapped in Success or
     * Fail and handed to livenessFlowCallback.complete.
     */
    fun completeFlow(identityAuthResponse: IdentityAuthResponse) {
        livenessFlowCallback.complete(Success(identityAuthResponse))
    }

    fun failFlow(internalSDKError: InternalSDKError) {
        livenessFlowCallback.complete(Fail(internalSDKError))
    }

    /**
     * Back navigation ends the flow as a UserCancelled failure with an empty message, tagged with
     * the LIVENESS step.
     */
    fun onBackPressed() {
        livenessFlowCallback.complete(
            Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.UserCancelled,
                    "",
                    InternalSDKError.VerificationStep.LIVENESS
                )
            )
        )
    }

    fun updateIdentityAuthId(id: String?) {
        livenessRepository.updateIdentityAuthId(id)
    }

    fun processInitializeError(status: FaceTecSDKStatus) {
        setErrorState(LivenessErrorScreenStateBuilder.buildInitializationError())
    }

    /**
     * Returns true exactly when this call itself ended the flow through
     * livenessFlowCallback.complete: null liveness data on a successful session, a key or
     * guidance-image status, or LOCKED_OUT with no lockout duration. Every other outcome returns
     * false, including a successful submission, where the result is left to the repository.
     */
    fun processLivenessResult(
        liveness: Liveness?,
        livenessSessionStatus: LivenessSessionStatus,
        faceCaptureMode: FaceCaptureMode,
        lockoutDurationInSeconds: Int? = null
    ): Boolean {
        // The label reflects only facetecProcessor, and the status is logged separately, so a
        // FAILURE label can appear beside SESSION_COMPLETED_SUCCESSFULLY.
        Timber.d("FaceTec session was ${if (facetecProcessor?.isSuccess() == true) "SUCCESS" else "FAILURE"} and result: $livenessSessionStatus")
        // Both checks must hold. Example: status SESSION_COMPLETED_SUCCESSFULLY with a processor
        // that did not succeed, or is null, skips this branch and reaches the
        // SESSION_COMPLETED_SUCCESSFULLY case below, which then picks a connectivity or a generic
        // error screen.
        if (facetecProcessor?.isSuccess() == true && livenessSessionStatus == LivenessSessionStatus.SESSION_COMPLETED_SUCCESSFULLY) {
            // Successful session: submit the liveness result for the capture mode.
            liveness?.let {
                when (faceCaptureMode) {
                    FaceCaptureMode.ENROLLMENT -> livenessRepository.enroll(it)
                    // For authentication, the liveness value is only checked for null and is not
                    // passed on.
                    FaceCaptureMode.AUTHENTICATION -> livenessRepository.authenticate()
                }
            } ?: run {
                // A null liveness lands here, and the flow is failed as UserFailedLivenessCheck
                // instead of showing an error screen.
                Logger.error("Error getting liveness information after user session")
                livenessFlowCallback.complete(
                    Fail(
                        InternalSDKError(
                            InternalSDKError.ErrorCode.UserFailedLivenessCheck,
                            "Could not get user liveness information",
                            InternalSDKError.VerificationStep.LIVENESS
                        )
                    )
                )
                return true
            }
        } else {

            // User session unsuccessful.

            // Special case - FaceTec SDK is currently in Locked Out State.
            lockoutDurationInSeconds?.let {
                // A non-null lockout duration takes precedence over every status in this branch,
                // including LOCKED_OUT. Example: LOCKED_OUT with 30 shows the lockout screen for
                // 30 and returns false, while LOCKED_OUT with null reaches the LOCKED_OUT case
                // below and fails the flow, returning true.
                livenessRepository.showLockedOut(lockoutDurationInSeconds)
                return false
            }

            // All other error codes.
            when (livenessSessionStatus) {
                // Key and guidance-image statuses end the flow instead of showing a screen, with
                // the status name in the error message.
                LivenessSessionStatus.ENCRYPTION_KEY_INVALID,
                LivenessSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID,
                LivenessSessionStatus.MISSING_GUIDANCE_IMAGES,
                -> {
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    livenessFlowCallback.complete(
                        Fail(
                            InternalSDKError(
                                InternalSDKError.ErrorCode.UserFailedLivenessCheck,
                                "FaceTec system error: ${livenessSessionStatus.name}",
                                InternalSDKError.VerificationStep.LIVENESS
                            )
                        )
                    )
                    return true
                }

                // Specific cancellation results from FaceTec.
                LivenessSessionStatus.USER_CANCELLED_VIA_HARDWARE_BUTTON,
                LivenessSessionStatus.USER_CANCELLED_VIA_CLICKABLE_READY_SCREEN_SUBTEXT,
                LivenessSessionStatus.USER_CANCELLED,
                -> {
                    // These cancellations show a screen and leave the flow open, unlike
                    // onBackPressed, which fails it.
                    setErrorState(LivenessErrorScreenStateBuilder.buildCancelError())
                    return false
                }

                // The device was rotated out of portrait mode during the session.
                LivenessSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED,
                LivenessSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED,
                -> {
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    setErrorState(LivenessErrorScreenStateBuilder.buildRotationError())
                    return false
                }

                // The User did not authorize camera permissions.
                LivenessSessionStatus.CAMERA_PERMISSION_DENIED -> {
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    setErrorState(LivenessErrorScreenStateBuilder.buildCameraError())
                    return false
                }

                // Network errors.
                LivenessSessionStatus.NON_PRODUCTION_MODE_NETWORK_REQUIRED -> {
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    setErrorState(LivenessErrorScreenStateBuilder.buildConnectivityError())
                    return false
                }

                // Special case - Camera Initialization Issue
                LivenessSessionStatus.CAMERA_INITIALIZATION_ISSUE -> {
                    setErrorState(LivenessErrorScreenStateBuilder.buildCameraInitialisationError())
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    return false
                }

                // Special case - Context Switch
                LivenessSessionStatus.CONTEXT_SWITCH -> {
                    setErrorState(LivenessErrorScreenStateBuilder.buildContextSwitchError())
                    return false
                }

                // Grace period exceeded.
                LivenessSessionStatus.GRACE_PERIOD_EXCEEDED -> {
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    setErrorState(LivenessErrorScreenStateBuilder.buildGracePeriodExceededError())
                    return false
                }
                // Unknown or Unexpected Error.
                LivenessSessionStatus.UNKNOWN_INTERNAL_ERROR -> {
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    setErrorState(LivenessErrorScreenStateBuilder.buildUnknownInternalError())
                    return false
                }

                // Error during session that did not trigger a User Cancellation.
                LivenessSessionStatus.SESSION_UNSUCCESSFUL -> {
                    Logger.error("Liveness error after user session: ${livenessSessionStatus.name}")
                    setErrorState(LivenessErrorScreenStateBuilder.buildSessionUnsuccesfulError())
                    return false
                }

                LivenessSessionStatus.SESSION_COMPLETED_SUCCESSFULLY -> {
                    // This case is reached only when the processor did not report success. A
                    // processor network error maps to the same connectivity screen as
                    // NON_PRODUCTION_MODE_NETWORK_REQUIRED.
                    if (facetecProcessor?.isNetworkError() == true) {
                        setErrorState(LivenessErrorScreenStateBuilder.buildConnectivityError())
                        return false
                    } else {
                        // FaceTec reported a completed session, but processing failed for a non-network reason.
                        Logger.error("Liveness error after user session: ${livenessSessionStatus.name}\nThis should not really happen and is one of the special FaceTec Task failed successfully quirks.")
                        setErrorState(LivenessErrorScreenStateBuilder.buildNonNetworkGenericError())
                        return false
                    }
                }

                LivenessSessionStatus.TIMEOUT -> {
                    setErrorState(LivenessErrorScreenStateBuilder.buildTimeoutError())
                    return false
                }

                // The user is locked out: fail the flow.
                LivenessSessionStatus.LOCKED_OUT -> {
                    // Reached only when no lockout duration was given, because a duration shows
                    // the lockout screen earlier.
                    livenessFlowCallback.complete(
                        Fail(
                            InternalSDKError(
                                InternalSDKError.ErrorCode.UserFailedLivenessCheck,
                                "FaceTec user error - locked out",
                                InternalSDKError.VerificationStep.LIVENESS
                            )
                        )
                    )
                    return true
                }

                else -> return false
            }
        }
        // Reached after the success branch has handed the liveness to the repository, and false
        // tells the caller the flow is still open.
        return false
    }
}
