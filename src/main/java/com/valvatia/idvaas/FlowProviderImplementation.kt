/*
 * Builds the concrete flow objects behind a FlowProvider. Twelve flow implementations are each
 * created with the same Android context and coroutine context provider. Each instance is stored in
 * two base-class properties, one for the flow and one for its callback, so a flow and its callback
 * share one object and its state.
 */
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
 * The context and provider are plain constructor parameters, not properties, so they are only
 * reachable here and are handed on during init.
 */
class FlowProviderImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) : FlowProvider() {

    /**
     * This block runs only after FlowProvider's own constructor has returned, so these properties
     * get their objects after any base-class initialization.
     */
    init {
        LiveIdFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            // Assigning the same instance to both properties means calls through liveIdFlow and
            // liveIdFlowCallback reach one object. Every block below follows this pattern.
            liveIdFlow = it
            liveIdFlowCallback = it
        }

        HealthConnectFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            healthConnectFlow = it
            healthConnectFlowCallback = it
        }

        DocumentFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            documentFlow = it
            documentFlowCallback = it
        }
        LivenessFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            livenessFlow = it
            livenessFlowCallback = it
        }
        VerificationCodeFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            verificationCodeFlow = it
            verificationCodeFlowCallback = it
        }

        EmailFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            emailFlow = it
            emailFlowCallback = it
        }

        PhoneNumberFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            phoneNumberFlow = it
            phoneNumberFlowCallback = it
        }

        ConfirmFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            confirmFlow = it
            confirmFlowCallback = it
        }

        // The error-processing flow is built like the others, with no reference to any other flow.
        ErrorProcessingFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            errorProcessingFlow = it
            errorProcessingFlowCallback = it
        }

        NoInternetFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            noInternetFlow = it
            noInternetFlowCallback = it
        }

        SsnFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            ssnFlow = it
            ssnFlowCallback = it
        }

        AddressFlowImplementation(
            context,
            coroutineContextProvider
        ).also {
            // No flow here is passed to another, so the order of these blocks does not change
            // which object each property ends up holding.
            addressFlow = it
            addressFlowCallback = it
        }
    }
}
