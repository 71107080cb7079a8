/*
 * Gives the document UI a view over DocumentRepository and the flow's completion callback. The
 * LiveData getters return the repository's own mutable instances typed as read-only, and the
 * submit, refresh and error-state calls pass to it unchanged. The completion methods end the flow
 * by reporting Success or Fail to DocumentFlowCallback.
 */
package com.valvatia.idvaas.flow.document

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

class DocumentViewModel(
    private val documentRepository: DocumentRepository,
    private val documentFlowCallback: DocumentFlowCallback
) : ViewModel() {

    /**
     * This is used to notify the UI about document submission completion
     */
    val submitDocumentCompleteEvent: LiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>
        get() = documentRepository.submitDocumentCompleteEvent

    val documentErrorLiveData: LiveData<DocumentErrorScreenState>
        get() = documentRepository.documentErrorLiveData

    fun setErrorState(documentErrorScreenState: DocumentErrorScreenState) {
        documentRepository.setErrorState(documentErrorScreenState)
    }

    val refreshDocumentTokenEvent: LiveData<ViewModelEvent<Result<String, InternalSDKError>>>
        get() = documentRepository.refreshDocumentTokenEvent

    fun submitDocument(document: Document) {
        documentRepository.submitDocument(document)
    }

    fun refreshDocumentToken(injectFunction: ((String?) -> Unit)?) {
        documentRepository.refreshDocumentToken(injectFunction)
    }

    /**
     * Reports a successful outcome with no payload, as Success(Unit).
     */
    fun completeFlow() {
        documentFlowCallback.complete(Success(Unit))
    }

    /**
     * Passes the caller's error through unchanged as the flow's failure.
     */
    fun failFlow(userFlowError: InternalSDKError) {
        documentFlowCallback.complete(
            Fail(userFlowError)
        )
    }

    /**
     * Back navigation counts as cancellation: the flow fails with UserCancelled at the EVIDENCE
     * step and an empty message.
     */
    fun onBackPressed(){
        documentFlowCallback.complete(
            Fail(
                InternalSDKError(InternalSDKError.ErrorCode.UserCancelled, "", InternalSDKError.VerificationStep.EVIDENCE, false)
            )
        )
    }
}
