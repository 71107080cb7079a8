/*
 * Turns the address screen's outcomes into one completion on AddressFlowCallback: a chosen address
 * as Success, or a back press as a UserCancelled failure.
 */
package com.valvatia.idvaas.flow.address

import androidx.lifecycle.ViewModel
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success

/**
 * View model for the view that allows the user to select an address
 */
class AddressViewModel(private val addressFlowCallback: AddressFlowCallback) : ViewModel() {
    fun completeFlow(address: Address) {
        addressFlowCallback.complete(Success(address))
    }

    fun onBackPressed() {
        // Back navigation ends the flow as a UserCancelled failure with an empty message.
        addressFlowCallback.complete(
            Fail(
                InternalSDKError(
                    InternalSDKError.ErrorCode.UserCancelled,
                    ""
                )
            )
        )
    }
}
