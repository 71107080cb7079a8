/*
 * Stands in for the document flow: it sends a configurable document through the injected
 * DocumentFlowLogic and reduces the outcome to success, user cancellation, manual review or
 * internal error. Tests change the document or the cancellation flag through the chained setters
 * before calling start.
 */
package com.valvatia.idvaas.test

import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.flow.document.Document
import com.valvatia.idvaas.flow.document.DocumentFlow
import com.valvatia.idvaas.flow.document.DocumentFlowLogic
import com.valvatia.idvaas.flow.document.DocumentSide
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.error.InternalSDKError.ErrorCode
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import org.koin.core.component.inject

internal class TestDocumentFlow : DocumentFlow, LocalKoinComponent {

    /**
     * Resolved lazily from koin on first use
     */
    val flowLogic: DocumentFlowLogic by inject()

    /**
     * Set from tests
     */
    var cancelled: Boolean = false
    /**
     * Defaults to a placeholder with identical front and back sides.
     */
    var document: Document = Document(DocumentSide("TEST", "1"), DocumentSide("TEST", "1"))

    override suspend fun start(flowInput: Map<String, Any>): Result<Unit, InternalSDKError> {
        // The document is sent before the cancelled flag is checked, so a cancelled run still
        // calls sendDocument and the flag overrides whatever it returned.
        val result = flowLogic.sendDocument(document)
        return if (cancelled) {
            Fail(InternalSDKError(ErrorCode.UserCancelled))
        } else if (result is Success) {
            Success(Unit)
        } else if (result is Fail && result.value.errorCode == ErrorCode.MANUAL_REVIEW) {
            Fail(InternalSDKError(ErrorCode.MANUAL_REVIEW, result.value.message))
        } else {
            Fail(InternalSDKError(ErrorCode.InternalError))
        }
    }

    fun withCancelledStatus(): DocumentFlow = apply {
        cancelled = true
    }

    fun withDocument(document: Document): DocumentFlow = apply {
        this.document = document
    }
}
