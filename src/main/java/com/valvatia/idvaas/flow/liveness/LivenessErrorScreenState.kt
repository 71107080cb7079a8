/*
 * Holds everything the liveness error screen shows: visibility, a title and optional subtitle
 * string resource, retry and button-order flags, lockout timer text, and a flag to refetch
 * configs.
 */
package com.valvatia.idvaas.flow.liveness

import androidx.annotation.StringRes

import com.valvatia.identity.R

data class LivenessErrorScreenState(
    val showScreen: Boolean = false,
    @StringRes val title: Int = R.string.error_liveness_title_can_retry,
    @StringRes val subtitle: Int? = null,
    val showRetry: Boolean = false,
    val swapButtons: Boolean = false,
    val showLockoutTimer: Boolean = false,
    val lockoutTimerText: String = "",
    val refetchConfigs: Boolean = false,
)
