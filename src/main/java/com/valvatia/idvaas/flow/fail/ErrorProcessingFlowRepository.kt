/*
 * Exposes LiveData for a progress indicator, the last-checked time and the recheck result, filling
 * them from ErrorProcessingFlowLogic. Every LiveData write runs in a coroutine on the main
 * context, and the recheck itself runs on the io context. Callers observe the three fields and
 * call checkStatus to start a new recheck.
 */
package com.valvatia.idvaas.flow.fail

import androidx.lifecycle.MutableLiveData

import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.ui.ViewModelEvent

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ErrorProcessingFlowRepository(
    private val errorProcessingFlowLogic: ErrorProcessingFlowLogic,
    private val coroutinesContextProvider: CoroutineContextProvider
) {

    /**
     * Set to Gone from a launched coroutine, so it reads null until that coroutine runs.
     */
    val progressState: MutableLiveData<ProgressState> =
        MutableLiveData<ProgressState>().apply {
            GlobalScope.launch(coroutinesContextProvider.main) {
                value = ProgressState.Gone
            }
        }

    val recheckValidationProcessEvent:
        MutableLiveData<
            ViewModelEvent<Result<Map<String, Any>, InternalSDKError>>
            > = MutableLiveData()

    val lastCheckedTime: MutableLiveData<String> = MutableLiveData<String>().apply {
        GlobalScope.launch(coroutinesContextProvider.main) {
            value = errorProcessingFlowLogic.getLastCheckedTime()
        }
    }

    /**
     * Shows Loading, then hands the finished recheck back to the main context to update the
     * observers.
     */
    fun checkStatus() {
        GlobalScope.launch(coroutinesContextProvider.main) {
            progressState.value = ProgressState.Loading
        }
        GlobalScope.launch(coroutinesContextProvider.io) {
            val recheckValidationProcessResult =
                errorProcessingFlowLogic.recheckValidationProcess()

            // LiveData values are posted back on the main dispatcher
            GlobalScope.launch(coroutinesContextProvider.main) {
                // The time is read again only after the recheck completes.
                lastCheckedTime.value = errorProcessingFlowLogic.getLastCheckedTime()
                progressState.value = ProgressState.Gone
                // Published last, after progress is hidden, wrapped in a ViewModelEvent.
                recheckValidationProcessEvent.value = ViewModelEvent(recheckValidationProcessResult)
            }

        }
    }
}
