/*
 * Holds screen state for the confirm step and reports its outcome through ConfirmFlowCallback,
 * either Success with the confirmed details or Fail on cancel.
 */
package com.valvatia.idvaas.flow.confirm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success

internal class ConfirmViewModel(private val confirmFlowCallback: ConfirmFlowCallback) : ViewModel() {

    val screenStateLiveData = MutableLiveData<ScreenState>()
    /**
     * Keyed by detail name; true marks an edited value, and resetUcas clears it.
     */
    val changedItems = mutableMapOf<String, Boolean>()

    enum class ScreenState {
        CONFIRM,
        INACCURATE_NO_CHANGES,
        INACCURATE_WITH_CHANGES
    }

    init {
        // Set in init so observers see CONFIRM before any user action.
        screenStateLiveData.value = ScreenState.CONFIRM
    }

    fun resetUcas() = changedItems.clear()

    fun changeScreenState(screenState: ScreenState) {
        screenStateLiveData.value = screenState
    }

    fun completeFlow(confirmItems: List<ConfirmDetail>) =
        confirmFlowCallback.complete(Success(confirmItems))

    /**
     * Back press ends the flow as a UserCancelled failure tagged with the CONFIRM step.
     */
    fun onBackPressed() = confirmFlowCallback.complete(
        Fail(
            InternalSDKError(
                InternalSDKError.ErrorCode.UserCancelled,
                "",
                InternalSDKError.VerificationStep.CONFIRM
            )
        )
    )
}
