/*
 * Builds a flow provider for tests in which the document and liveness flows are the Test stubs,
 * paired with callbacks that ignore their results. The phone-number, confirm and error-processing
 * flows use their real implementations built from the given context and coroutine provider. Each
 * real implementation is created once and assigned both as the flow and as its callback.
 */
package com.valvatia.idvaas.test

import android.content.Context
import com.valvatia.idvaas.flow.FlowProvider
import com.valvatia.idvaas.flow.confirm.ConfirmFlowImplementation
import com.valvatia.idvaas.flow.document.DocumentFlowCallback
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowImplementation
import com.valvatia.idvaas.flow.liveness.IdentityAuthResponse
import com.valvatia.idvaas.flow.liveness.LivenessFlowCallback
import com.valvatia.idvaas.flow.phone.PhoneNumberFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

internal class TestFlowProviderImplementation(context: Context, coroutineContextProvider: CoroutineContextProvider,) : FlowProvider() {
    init {
        documentFlow = TestDocumentFlow()
        // TestDocumentFlow itself does not invoke this callback, so its outcome reaches callers
        // only through the value returned by start.
        documentFlowCallback = object : DocumentFlowCallback {
            override fun complete(result: Result<Unit, InternalSDKError>) {
                // no action required
            }
        }

        livenessFlow = TestLivenessFlow()
        livenessFlowCallback = object : LivenessFlowCallback{
            override fun complete(result: Result<IdentityAuthResponse, InternalSDKError>) {
                // no action required
            }
        }

        // Assigning one instance to both slots keeps the flow and its callback on the same object;
        // constructing two separate instances would split them.
        PhoneNumberFlowImplementation(context, coroutineContextProvider).also {
            phoneNumberFlow = it
            phoneNumberFlowCallback = it
        }

        ConfirmFlowImplementation(context, coroutineContextProvider).also {
            confirmFlow = it
            confirmFlowCallback = it
        }

        ErrorProcessingFlowImplementation(context, coroutineContextProvider).also {
            errorProcessingFlow = it
            errorProcessingFlowCallback = it
        }
    }
}
