/*
 * Maps the SSN screen's two outcomes onto the flow callback: the entered text as Success, or a
 * UserCancelled InternalSDKError with an empty message as Fail.
 */
package com.valvatia.idvaas.flow.ssn

import androidx.lifecycle.ViewModel
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success

class SsnViewModel(private val ssnFlowCallback: SsnFlowCallback) : ViewModel() {
    fun completeFlow(ssn: String) {
        ssnFlowCallback.complete(Success(ssn))
    }

    fun onBackPressed() {
        ssnFlowCallback.complete(Fail(InternalSDKError(InternalSDKError.ErrorCode.UserCancelled, "")))
    }
}
