/*
 * Holds the no-internet screen's logic. retry runs the connectivity check and immediately
 * publishes its Boolean answer as a one-shot event, which the activity turns into completion or a
 * toast. Because retry sets LiveData.value, it must be called on the main thread. Completion sends
 * Success(Unit), and cancellation sends a UserCancelled failure with an empty message and no
 * verification step.
 */
package com.valvatia.idvaas.flow.nointernet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valvatia.connectivity.ConnectivityChecker
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

import kotlin.Unit

internal class NoInternetViewModel(
    private val noInternetFlowCallback: NoInternetFlowCallback,
    private val connectivityChecker: ConnectivityChecker,
) : ViewModel() {

    private val internetRestoredLiveData: MutableLiveData<ViewModelEvent<Boolean>> =
        MutableLiveData()

    fun getInternetRestoredEvent(): LiveData<ViewModelEvent<Boolean>> {
        return internetRestoredLiveData
    }

    fun retry() {
        internetRestoredLiveData.value = ViewModelEvent(connectivityChecker.hasInternetSync())
    }

    fun completeFlow() {
        noInternetFlowCallback.complete(Success(Unit))
    }

    fun onBackPressed() {
        noInternetFlowCallback.complete(Fail(InternalSDKError(InternalSDKError.ErrorCode.UserCancelled, "")))
    }
}
