/*
 * Tracks the identity auth ID and token for a live ID flow and runs enrollment, image storage,
 * lockout countdown and config refetch in coroutines, reporting outcomes through LiveData. Work
 * starts on the io context, and each posted result is set from a nested launch on the main
 * context. The ID from updateIdentityAuthId and the token from the callback are read later by
 * enroll and authenticate. If enroll runs while the ID is still empty, it reports a failure.
 * Completion results are wrapped in ViewModelEvent.
 */
package com.valvatia.idvaas.flow.liveid

import androidx.lifecycle.MutableLiveData
import com.valvatia.idvaas.flow.document.Document
import com.valvatia.idvaas.flow.liveness.LivenessErrorScreenState
import com.valvatia.idvaas.flow.liveness.LivenessErrorScreenStateBuilder
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.idvaas.ui.ViewModelEvent
import pribeZo.IdentityAuthTokenCallback
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Every launch in this class uses coroutineScope, including the nested main-context ones, so
 * replacing it changes what runs the work and what can cancel it.
 */
class LiveIdRepository(
    private val liveIdFlowLogic: LiveIdFlowLogic,
    private val coroutineContextProvider: CoroutineContextProvider,
    var coroutineScope: CoroutineScope = GlobalScope
) : IdentityAuthTokenCallback {

    var identityAuthToken: String? = null
    /**
     * An empty string means no ID has been set yet, and enroll checks for exactly that.
     */
    var identityAuthId: String = ""
    val identityAuthIdLiveData = MutableLiveData<String>("")

    val liveIdErrorLiveData = MutableLiveData<LivenessErrorScreenState>()

    val enrollmentCompleteEvent = MutableLiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>>()
    val authenticationCompleteEvent = MutableLiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>>()

    val refetchConfigCompleteEvent = MutableLiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>()

    fun setErrorState(liveIdErrorScreenState: LivenessErrorScreenState) {
        liveIdErrorLiveData.value = liveIdErrorScreenState
    }

    fun updateIdentityAuthId(identityAuthId: String?) {
        // A missing or empty ID is replaced by a freshly generated one
        this.identityAuthId = (if (identityAuthId != null) {
            // For example, an input of "" becomes null here, so the elvis below puts a random UUID
            // string in its place.
            if (identityAuthId.isEmpty()) {
                null
            } else {
                identityAuthId
            }
        } else null)
            ?: UUID.randomUUID().toString()
        // This sets the LiveData value directly, so the method must be called on the main thread.
        identityAuthIdLiveData.value = this.identityAuthId
    }

    fun enroll(liveness: LiveId) {
        coroutineScope.launch(coroutineContextProvider.io) {
            // takeIf turns an empty ID into null, which sends control to the Fail below. Otherwise
            // mapSuccess replaces a successful save result with a response that carries the ID and
            // the current token.
            val result = identityAuthId.takeIf { it.isNotEmpty() }?.let { identityAuthId ->
                liveIdFlowLogic.saveLiveIdEnrollment(
                    liveId = liveness,
                    identityAuthId = identityAuthId
                ).mapSuccess {
                    IdentityAuthResponse(
                        identityAuthId = identityAuthId,
                        identityAuthToken = identityAuthToken
                    )
                }
            } ?: Fail<IdentityAuthResponse, InternalSDKError>(
                InternalSDKError(
                    errorCode = InternalSDKError.ErrorCode.InternalError,
                    message = "Identity Auth ID was not set",
                    verificationStep = InternalSDKError.VerificationStep.LIVEID_FACEAUTH
                )
            )
            // LiveData values may only be set on the main thread, so the result is handed over
            // from the io coroutine here.
            coroutineScope.launch(coroutineContextProvider.main) {
                enrollmentCompleteEvent.value = ViewModelEvent(result)
            }
        }
    }

    fun storeDocumentImages(document: Document) {
        coroutineScope.launch(coroutineContextProvider.io) {
            liveIdFlowLogic.saveLiveIdDocumentImages(document)
        }
    }

    /**
     * This does not call the flow logic. It posts Success with the current ID and token, and the
     * token may still be null if the callback has not run.
     */
    fun authenticate() {
        coroutineScope.launch(coroutineContextProvider.main) {
            val identityAuthResponse = IdentityAuthResponse(
                identityAuthId,
                identityAuthToken
            )
            authenticationCompleteEvent.value = ViewModelEvent(Success(identityAuthResponse))
        }
    }

    fun showLockedOut(lockoutDurationInSeconds: Int) {
        // Publishes the remaining lockout time once per second until it reaches zero
        coroutineScope.launch(coroutineContextProvider.io) {
            var secondsRemaining = lockoutDurationInSeconds
            // With an input of 3, this loop posts 3, 2, 1 and 0, one second apart. A negative
            // input posts nothing.
            while (secondsRemaining >= 0) {
                coroutineScope.launch(coroutineContextProvider.main) {
                    val error =
                        LivenessErrorScreenStateBuilder.buildLockedOutError(secondsRemaining)
                    liveIdErrorLiveData.value = error
                }
                delay(1000)
                secondsRemaining--
            }
        }
    }

    /**
     * The stored token is read later by enroll and authenticate, when they build their responses.
     */
    override fun updateIdentityAuthToken(identityAuthToken: String) {
        this.identityAuthToken = identityAuthToken
    }

    fun refetchLivenessConfigs() {
        coroutineScope.launch(coroutineContextProvider.io) {
            // The result is published unchanged, failures included.
            val result = liveIdFlowLogic.refetchConfigs()
            coroutineScope.launch(coroutineContextProvider.main) {
                refetchConfigCompleteEvent.value = ViewModelEvent(result)
            }
        }
    }
}
