/*
 * Maps each kind of liveness failure to a ready-made error screen state, with one factory per case
 * and no state of its own. Every builder sets showScreen. All but the lockout case use the retry
 * title and always offer retry, so they differ mostly by subtitle. Only the initialization case
 * sets refetchConfigs, and only the cancel case swaps the buttons.
 */
package com.valvatia.idvaas.flow.liveness

import com.valvatia.identity.R

@Suppress("TooManyFunctions")
internal object LivenessErrorScreenStateBuilder {
    /**
     * Generic retryable failure: subtitle stays null, so the screen has only the title.
     */
    fun buildRetryError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            showRetry = true,
        )
    }

    /**
     * Same as buildRetryError except that it adds the timeout subtitle.
     */
    fun buildTimeoutError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_timeout,
            showRetry = true,
        )
    }

    /**
     * Only builder that sets swapButtons and uses the incomplete title instead of the retry title;
     * subtitle stays null.
     */
    fun buildCancelError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_incomplete,
            showRetry = true,
            swapButtons = true
        )
    }

    /**
     * Camera permission case; it differs from the camera initialisation case only in its subtitle.
     */
    fun buildCameraError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_permission,
            showRetry = true
        )
    }

    fun buildCameraInitialisationError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_camera_init,
            showRetry = true
        )
    }

    fun buildConnectivityError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_connectivity,
            showRetry = true
        )
    }

    /**
     * Only builder that sets refetchConfigs; every other case leaves it false.
     */
    fun buildInitializationError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_initialization,
            refetchConfigs = true,
            showRetry = true
        )
    }

    fun buildRotationError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_orientation,
            showRetry = true
        )
    }

    fun buildContextSwitchError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_context_switch,
            showRetry = true
        )
    }

    fun buildGracePeriodExceededError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_grace_period_exceeded,
            showRetry = true
        )
    }

    fun buildUnknownInternalError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_unknown_internal_error,
            showRetry = true
        )
    }

    fun buildSessionUnsuccesfulError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_session_unsuccessful,
            showRetry = true
        )
    }

    /**
     * Produces a state equal to buildSessionUnsuccesfulError, since both use the same title,
     * subtitle and flags.
     */
    fun buildSessionTokenError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_session_unsuccessful,
            showRetry = true,
        )
    }

    fun buildNonNetworkGenericError(): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_can_retry,
            subtitle = R.string.error_liveness_generic,
            showRetry = true,
        )
    }

    /**
     * The retry and timer flags are exact opposites, so exactly one of them is set. For example,
     * duration 90 gives showRetry false and showLockoutTimer true, while duration 0 or -5 gives
     * showRetry true with the timer hidden. lockoutTimerText is filled from toMinutesSeconds even
     * when the timer is hidden.
     */
    fun buildLockedOutError(duration: Int): LivenessErrorScreenState {
        return LivenessErrorScreenState(
            showScreen = true,
            title = R.string.error_liveness_title_locked_out,
            subtitle = R.string.error_liveness_locked_out,
            showRetry = duration <= 0, // Retry is only offered once no lockout time remains
            swapButtons = false,
            showLockoutTimer = duration > 0, // Timer is only shown while lockout time remains
            lockoutTimerText = duration.toMinutesSeconds(),
            refetchConfigs = false,
        )
    }
}
