/*
 * Holds, for each verification step (address, confirm, document, email and the rest), one flow
 * object and its matching callback, all as lateinit properties with no default values. Nothing
 * here assigns them, so code that owns an instance must set a pair before reading it. Reading a
 * property before it is set throws UninitializedPropertyAccessException. Some members are
 * internal, so only code in this module can see or set them.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.flow.address.AddressFlow
import com.valvatia.idvaas.flow.address.AddressFlowCallback
import com.valvatia.idvaas.flow.confirm.ConfirmFlow
import com.valvatia.idvaas.flow.confirm.ConfirmFlowCallback
import com.valvatia.idvaas.flow.document.DocumentFlow
import com.valvatia.idvaas.flow.document.DocumentFlowCallback
import com.valvatia.idvaas.flow.email.EmailFlow
import com.valvatia.idvaas.flow.email.EmailFlowCallback
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlow
import com.valvatia.idvaas.flow.fail.ErrorProcessingFlowCallback
import com.valvatia.idvaas.flow.healthconnect.HealthConnectFlow
import com.valvatia.idvaas.flow.healthconnect.HealthConnectFlowCallback
import com.valvatia.idvaas.flow.liveid.LiveIdFlow
import com.valvatia.idvaas.flow.liveid.LiveIdFlowCallback
import com.valvatia.idvaas.flow.liveness.LivenessFlow
import com.valvatia.idvaas.flow.liveness.LivenessFlowCallback
import com.valvatia.idvaas.flow.nointernet.NoInternetFlow
import com.valvatia.idvaas.flow.nointernet.NoInternetFlowCallback
import com.valvatia.idvaas.flow.phone.PhoneNumberFlow
import com.valvatia.idvaas.flow.phone.PhoneNumberFlowCallback
import com.valvatia.idvaas.flow.ssn.SsnFlow
import com.valvatia.idvaas.flow.ssn.SsnFlowCallback
import com.valvatia.idvaas.flow.verification.VerificationCodeFlow
import com.valvatia.idvaas.flow.verification.VerificationCodeFlowCallback

/**
 * The class is abstract and declares only properties, so a concrete subclass is what actually
 * carries these flows at runtime.
 */
abstract class FlowProvider {
    lateinit var addressFlow: AddressFlow
    lateinit var addressFlowCallback: AddressFlowCallback

    lateinit var confirmFlow: ConfirmFlow
    /**
     * The callback is internal while confirmFlow itself is public, so outside code can reach the
     * flow but not its callback.
     */
    internal lateinit var confirmFlowCallback: ConfirmFlowCallback

    lateinit var documentFlow: DocumentFlow
    internal lateinit var documentFlowCallback: DocumentFlowCallback

    lateinit var emailFlow: EmailFlow
    lateinit var emailFlowCallback: EmailFlowCallback

    /**
     * Both the error-processing flow and its callback are internal, so callers outside the module
     * can neither set nor read this pair.
     */
    internal lateinit var errorProcessingFlow: ErrorProcessingFlow
    internal lateinit var errorProcessingFlowCallback: ErrorProcessingFlowCallback

    lateinit var healthConnectFlow: HealthConnectFlow
    lateinit var healthConnectFlowCallback: HealthConnectFlowCallback

    lateinit var liveIdFlow: LiveIdFlow
    lateinit var liveIdFlowCallback: LiveIdFlowCallback

    lateinit var livenessFlow: LivenessFlow
    internal lateinit var livenessFlowCallback: LivenessFlowCallback

    internal lateinit var noInternetFlow: NoInternetFlow
    internal lateinit var noInternetFlowCallback: NoInternetFlowCallback

    lateinit var phoneNumberFlow: PhoneNumberFlow
    lateinit var phoneNumberFlowCallback: PhoneNumberFlowCallback

    lateinit var ssnFlow: SsnFlow
    lateinit var ssnFlowCallback: SsnFlowCallback

    /**
     * Here the visibility is reversed: the flow is internal while its callback is public, so
     * outside code can read or assign the callback but not the flow.
     */
    internal lateinit var verificationCodeFlow: VerificationCodeFlow
    lateinit var verificationCodeFlowCallback: VerificationCodeFlowCallback
}
