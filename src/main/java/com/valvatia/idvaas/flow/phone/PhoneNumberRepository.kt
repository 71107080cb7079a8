/*
 * Keeps the captured phone number, a progress flag and a one-shot completion event in LiveData, so
 * they outlive the screen's activity. submitPhoneNumber raises the progress flag and sends the
 * number on the io context. Then, on the main context, it lowers the flag, stores the number and
 * publishes the result. The view model reads these holders and clears the number once the flow
 * ends.
 */
package com.valvatia.idvaas.flow.phone

import androidx.lifecycle.MutableLiveData
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.ui.ViewModelEvent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Handle phone number capture retention across activity re-creations and manages progress.
 */
class PhoneNumberRepository(
    private val phoneNumberFlowLogic: PhoneNumberFlowLogic,
    private val coroutinesContextProvider: CoroutineContextProvider
) {
    val showProgress: MutableLiveData<Boolean> = MutableLiveData()
    val phoneNumberLiveData = MutableLiveData<PhoneNumber?>()
    val submitPhoneNumberCompleteEvent = MutableLiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>()

    init {
        GlobalScope.launch(coroutinesContextProvider.main) {
            showProgress.value = false
        }
        GlobalScope.launch(coroutinesContextProvider.main) {
            phoneNumberLiveData.value = null
        }
    }

    fun clearPhoneNumber() {
        phoneNumberLiveData.value = null
    }

    fun submitPhoneNumber(phoneNumber: PhoneNumber) {

        // This is set directly, so submitPhoneNumber must be called on the main thread, as
        // LiveData requires for setValue.
        showProgress.value = true

        GlobalScope.launch(coroutinesContextProvider.io) {
            val result = phoneNumberFlowLogic.sendPhoneNumber(phoneNumber)
            GlobalScope.launch(coroutinesContextProvider.main) {
                showProgress.value = false
                phoneNumberLiveData.value = phoneNumber
                submitPhoneNumberCompleteEvent.value = ViewModelEvent(result)
            }
        }
    }
}
