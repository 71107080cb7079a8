/*
 * Holds the LiveData that the health-connect view model exposes: a one-shot completion event
 * wrapping a success or an error result, and a progress flag.
 */
package com.valvatia.idvaas.flow.healthconnect

import androidx.lifecycle.MutableLiveData

import com.valvatia.idvaas.flow.webview.WebViewEvent
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.ui.ViewModelEvent

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HealthConnectRepository constructor(
    private val coroutinesContextProvider: CoroutineContextProvider
) {
    val submitHealthConnectCompleteEvent =
        MutableLiveData<ViewModelEvent<Result<WebViewEvent, InternalSDKError>>>()

    /**
     * The flag starts with no value. A coroutine on the main context then sets it to false, so
     * observers see false only after that dispatch runs.
     */
    val showProgress = MutableLiveData<Boolean>().apply {
        GlobalScope.launch(context = coroutinesContextProvider.main) {
            value = false
        }
    }

}
