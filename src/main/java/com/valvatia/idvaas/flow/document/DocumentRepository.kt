/*
 * Runs document submission and token refresh on the provider's io context, then switches to its
 * main context to publish results, since LiveData.value may only be set on the main thread.
 * Observers read the error-screen state and the submission outcome from the LiveData fields, which
 * DocumentViewModel exposes read-only.
 */
package com.valvatia.idvaas.flow.document

import androidx.lifecycle.MutableLiveData

import com.valvatia.idvaas.flow.ProgressState
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DocumentRepository(
    private val documentFlowLogic: DocumentFlowLogic,
    private val coroutinesContextProvider: CoroutineContextProvider
) {

    /**
     * Holds the latest error-screen state. Every submission resets it to a non-error state with
     * progress hidden before its result event is posted.
     */
    val documentErrorLiveData = MutableLiveData<DocumentErrorScreenState>()

    /** This is used to notify the view model about document submission completion */
    val submitDocumentCompleteEvent = MutableLiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>()
    val refreshDocumentTokenEvent = MutableLiveData<ViewModelEvent<Result<String, InternalSDKError>>>()

    fun setErrorState(documentErrorScreenState: DocumentErrorScreenState) {
        documentErrorLiveData.value = documentErrorScreenState
    }

    fun submitDocument(document: Document) {
        GlobalScope.launch(coroutinesContextProvider.io) {
            val result = documentFlowLogic.sendDocument(document)

            GlobalScope.launch(coroutinesContextProvider.main) {
                setErrorState(DocumentErrorScreenState(false, progressState = ProgressState.Gone))
                submitDocumentCompleteEvent.value = ViewModelEvent(result)
            }
        }
    }

    /**
     * The callback gets the token on Success and null on any other result, always on the main
     * context. A null callback drops the result.
     */
    fun refreshDocumentToken(injectFunction: ((String?) -> Unit)?) {
        GlobalScope.launch(coroutinesContextProvider.io) {
            val result = documentFlowLogic.refreshSdkToken()
            GlobalScope.launch(coroutinesContextProvider.main) {
                if (result is Success) {
                    injectFunction?.invoke(result.value)
                } else {
                    injectFunction?.invoke(null)
                }
            }
        }

    }
}
