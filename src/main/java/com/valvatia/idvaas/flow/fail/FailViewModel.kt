/*
 * Sits between FailActivity and the error-processing flow. It forwards user actions either to the
 * callback as an outcome or to the repository as a status check, and it exposes the repository's
 * LiveData streams to the screen unchanged. The view model keeps no state of its own.
 */
package com.valvatia.idvaas.flow.fail

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

class FailViewModel(private val errorProcessingFlowRepository: ErrorProcessingFlowRepository,
                    private val errorProcessingFlowCallback: ErrorProcessingFlowCallback) : ViewModel() {

    fun completeFlow() {
        errorProcessingFlowCallback.complete(Success(Unit))
    }

    fun onBackPressed() {
        // Back navigation is reported as a Fail carrying UserCancelled with an empty message,
        // unlike the Success(Unit) sent by completeFlow.
        errorProcessingFlowCallback.complete(Fail(InternalSDKError(InternalSDKError.ErrorCode.UserCancelled, "")))
    }

    fun checkStatus() {
        // Returns nothing; any outcome has to come back through the repository LiveData exposed
        // below.
        errorProcessingFlowRepository.checkStatus()
    }

    fun getRecheckValidationProcessEvent(): LiveData<ViewModelEvent<Result<Map<String, Any>, InternalSDKError>>> {
        return errorProcessingFlowRepository.recheckValidationProcessEvent
    }

    fun getProgressState(): LiveData<ProgressState> {
        return errorProcessingFlowRepository.progressState
    }

    fun getLastCheckedTime(): LiveData<String> {
        return errorProcessingFlowRepository.lastCheckedTime
    }
}
