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
        // Document and liveness use test doubles whose callbacks discard results. Phone, confirm
        // and error processing use the real implementations.
        setDocumentFlow(TestDocumentFlow())
        // Both stub callbacks ignore results, so a test sees the outcome only through the value
        // returned by start.
        setDocumentFlowCallback(object : DocumentFlowCallback {
            override fun complete(result: Result<Unit, InternalSDKError>) {
                // no action required
            }
        })

        setLivenessFlow(TestLivenessFlow())
        setLivenessFlowCallback(object : LivenessFlowCallback{
            override fun complete(result: Result<IdentityAuthResponse, InternalSDKError>) {
                // no action required
            }
        })

        // Each real implementation is registered as both the flow and its own callback, so both
        // slots share one instance per flow.
        PhoneNumberFlowImplementation(context, coroutineContextProvider).also {
            setPhoneNumberFlow(it)
            setPhoneNumberFlowCallback(it)
        }

        ConfirmFlowImplementation(context, coroutineContextProvider).also {
            setConfirmFlow(it)
            setConfirmFlowCallback(it)
        }

        ErrorProcessingFlowImplementation(context, coroutineContextProvider).also {
            setErrorProcessingFlow(it)
            setErrorProcessingFlowCallback(it)
        }
    }
}
