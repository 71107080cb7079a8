package com.valvatia.idvaas

import android.content.Context
import com.valvatia.idvaas.flow.FlowProvider
import com.valvatia.idvaas.flow.address.AddressFlowImplementation
import com.valvatia.idvaas.flow.confirm.ConfirmFlowImplementation
import com.valvatia.idvaas.flow.document.DocumentFlowImplementation
import com.valvatia.idvaas.flow.email.EmailFlowImplementation
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowImplementation
import com.valvatia.idvaas.flow.healthconnect.HealthConnectFlowImplementation
import com.valvatia.idvaas.flow.liveid.LiveIdFlowImplementation
import com.valvatia.idvaas.flow.liveness.LivenessFlowImplementation
import com.valvatia.idvaas.flow.nointernet.NoInternetFlowImplementation
import com.valvatia.idvaas.flow.phone.PhoneNumberFlowImplementation
import com.valvatia.idvaas.flow.ssn.SsnFlowImplementation
import com.valvatia.idvaas.flow.verification.VerificationCodeFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

/**
 * Sets one instance of each flow on the FlowProvider base. Every instance is built from the same
 * context and coroutineContextProvider.
 */
class FlowProviderImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) : FlowProvider() {

    /**
     * All setters run in init, so every flow and callback is set before the constructor returns
     * and before any caller can reach the provider.
     */
    init {
        LiveIdFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            // The same object goes to both setters. Each implementation is both the flow and its
            // own callback, so swapping one role means swapping the other or splitting the
            // instance.
            setLiveIdFlow(it)
            setLiveIdFlowCallback(it)
        }

        // Each flow type gets its own new instance. No object is shared between two flow types.
        HealthConnectFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setHealthConnectFlow(it)
            setHealthConnectFlowCallback(it)
        }

        DocumentFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setDocumentFlow(it)
            setDocumentFlowCallback(it)
        }
        LivenessFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setLivenessFlow(it)
            setLivenessFlowCallback(it)
        }
        VerificationCodeFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setVerificationCodeFlow(it)
            setVerificationCodeFlowCallback(it)
        }

        EmailFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setEmailFlow(it)
            setEmailFlowCallback(it)
        }

        PhoneNumberFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setPhoneNumberFlow(it)
            setPhoneNumberFlowCallback(it)
        }

        ConfirmFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setConfirmFlow(it)
            setConfirmFlowCallback(it)
        }

        ErrorProcessingFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setErrorProcessingFlow(it)
            setErrorProcessingFlowCallback(it)
        }

        NoInternetFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setNoInternetFlow(it)
            setNoInternetFlowCallback(it)
        }

        SsnFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setSsnFlow(it)
            setSsnFlowCallback(it)
        }

        AddressFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            setAddressFlow(it)
            setAddressFlowCallback(it)
        }
    }
}
