/*
 * Builds one document evidence request from the hashes that earlier steps wrote into shared
 * references and runs it as a validation step through the flow manager. On success it returns the
 * preset FlowControlData. It must run only after the front-document and selfie steps have filled
 * their hashes.
 */
package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import kotlin.jvm.internal.Ref

 internal class SubmitDocumentEvidence(
    private val manager: FlowManager,
    private val frontHash: Ref.ObjectRef<String>,
    private val backHash: Ref.ObjectRef<String>,
    private val selfieHash: Ref.ObjectRef<String>,
    private val flowControlData: FlowControlData,
) : suspend (Unit) -> Result<FlowControlData, InternalSDKError> {
    override suspend fun invoke(p1: Unit): Result<FlowControlData, InternalSDKError> {
        return with(manager) {
            listOf(
                DocumentEvidenceStepRequest(
                    frontHash = frontHash.element
                        ?: throw UninitializedPropertyAccessException("lateinit property frontHash has not been initialized"),
                    backHash = backHash.element,
                    selfieHash = selfieHash.element
                        ?: throw UninitializedPropertyAccessException("lateinit property selfieHash has not been initialized"),
                    validationProcess = validationProcess
                ).toValidationStep()
            )
                .let { executeValidationSteps(it) }
                .mapSuccess(FlowControlProvider(flowControlData))
        }
    }
}
