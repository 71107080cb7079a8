/*
 * Records a validation response's request id, process id and process on shared state. It then
 * builds FlowControlData from the email, the processing-result toggle and the soft-close callback.
 */
package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.credentialwallet.interfaces.ValidationProcessResponse
import kotlin.jvm.internal.Ref

class ResumeValidationMapper(
    private val verifiableCredentialRequestId: Ref.ObjectRef<String?>,
    private val manager: FlowManager,
    private val email: String,
    private val onSoftCloseIgnite: SoftCloseIgniteCallback,
) : (ValidationProcessResponse) -> FlowControlData {
    override fun invoke(it: ValidationProcessResponse) =
        it.run {
            // Writing the id here lets a later reader of the same reference, such as
            // ResumeRequestLauncher, find it.
            verifiableCredentialRequestId.element = credentialRequestId
            manager.processId = process.id
            manager.updateValidationProcess(this)

            FlowControlData(
                email,
                null,
                null,
                FeatureToggler.processingResultEnabled,
                onSoftCloseIgnite = onSoftCloseIgnite
            )
        }
}
