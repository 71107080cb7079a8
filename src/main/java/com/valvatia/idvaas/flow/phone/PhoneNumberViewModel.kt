/*
 * Exposes the repository's LiveData to the screen as read-only and turns user actions into
 * repository calls or a flow completion. completeFlow reports success only if a number was stored
 * and an internal error otherwise, then clears the number either way. A back press clears the
 * number and ends the flow as cancelled by the user.
 */
package com.valvatia.idvaas.flow.phone

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

/**
 * View model for the phone number flow. This is responsible for serving UI data and reacting to
 * user interaction.
 */
class PhoneNumberViewModel(
    private val phoneNumberRepository: PhoneNumberRepository,
    private val phoneNumberFlowCallback: PhoneNumberFlowCallback
): ViewModel() {

    /**
     * These are getters, so each read returns the repository's holder, typed read-only for the
     * screen.
     */
    val capturedPhoneNumber: LiveData<PhoneNumber?>
        get() = phoneNumberRepository.phoneNumberLiveData

    val submitPhoneNumberCompleteEvent: LiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>
        get() = phoneNumberRepository.submitPhoneNumberCompleteEvent

    val showProgress: LiveData<Boolean>
        get() = phoneNumberRepository.showProgress

    fun completeFlow() {
        // A number is stored only once a submit finishes, so null here means completion came
        // without one.
        val phoneNumber = phoneNumberRepository.phoneNumberLiveData.value
        if (phoneNumber != null) {
            phoneNumberFlowCallback.complete(Success(Unit))
        }
        if (phoneNumber == null) {
            phoneNumberFlowCallback.complete(Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    message = "Phone number was missing when it should not have been"
                )
            ))
        }
        phoneNumberRepository.clearPhoneNumber()
    }

    fun failFlow(internalSDKError: InternalSDKError) {
        // Ends the flow with the given error and, unlike completeFlow, leaves any stored number in
        // place.
        phoneNumberFlowCallback.complete(Fail(internalSDKError))
    }

    fun clearPhoneNumber() {
        phoneNumberRepository.clearPhoneNumber()
    }

    fun submitPhoneNumber(phoneNumber: PhoneNumber) {
        phoneNumberRepository.submitPhoneNumber(phoneNumber)
    }

    /**
     * Called when the user presses the back button.
     */
    fun onBackPressed() {

        phoneNumberRepository.clearPhoneNumber()

        // Finishes the flow.
        phoneNumberFlowCallback.complete(
            Fail(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.UserCancelled,
                    message = "")
            )
        )
    }
}
