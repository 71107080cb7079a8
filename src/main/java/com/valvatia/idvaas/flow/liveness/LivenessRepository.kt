/*
 * Holds the identity auth id and token for the liveness flow and reports each outcome to observers
 * through LiveData. Work runs in coroutineScope: calls to livenessFlowLogic run on the io context,
 * then a second coroutine on the main context posts the result, because LiveData.value must be set
 * on the main thread. updateIdentityAuthId must run before enroll, or enroll reports a failure.
 * The token arrives separately through the IdentityAuthTokenCallback, and each response carries
 * whatever token is stored at that moment, possibly null.
 */
package com.valvatia.idvaas.flow.liveness

import androidx.lifecycle.MutableLiveData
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

class LivenessRepository constructor(
    private val livenessFlowLogic: LivenessFlowLogic,
    private val coroutineContextProvider: CoroutineContextProvider,
    var coroutineScope: CoroutineScope = GlobalScope
) : IdentityAuthTokenCallback {
    var identityAuthToken: String? = null
    var identityAuthId: String = ""
    val identityAuthIdLiveData = MutableLiveData<String>("")
    val livenessErrorLiveData = MutableLiveData<LivenessErrorScreenState>()
    val enrollmentCompleteEvent = MutableLiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>>()
    val authenticationCompleteEvent = MutableLiveData<ViewModelEvent<Result<IdentityAuthResponse, InternalSDKError>>>()
    val refetchConfigCompleteEvent = MutableLiveData<ViewModelEvent<Result<Unit, InternalSDKError>>>()

    fun setErrorState(livenessErrorScreenState: LivenessErrorScreenState) {
        livenessErrorLiveData.value = livenessErrorScreenState
    }

    fun updateIdentityAuthId(identityAuthId: String?) {
        // Null or empty input is replaced by a fresh random UUID, so identityAuthId is never empty
        // after this call.
        val updatedAuthId = identityAuthId?.takeIf { it.isNotEmpty() }
            ?: UUID.randomUUID().toString()

        this.identityAuthId = updatedAuthId
        identityAuthIdLiveData.value = updatedAuthId
    }

    fun enroll(liveness: Liveness) {
        coroutineScope.launch(coroutineContextProvider.io) {
            // An empty id means updateIdentityAuthId was never called; turning it into null sends
            // control to the elvis branch, which yields a Fail tagged with the enrollment step.
            val authId = identityAuthId.takeIf { it.isNotEmpty() }
            val result = authId?.let {
                // Only a successful save is mapped into a response; a failure from saveEnrollment
                // passes through unchanged.
                livenessFlowLogic.saveEnrollment(liveness, it).mapSuccess {
                    IdentityAuthResponse(authId, identityAuthToken)
                }
            } ?: Fail(InternalSDKError(InternalSDKError.ErrorCode.InternalError, "Identity Auth ID was not set", InternalSDKError.VerificationStep.LIVENESS_ENROLLMENT))

            coroutineScope.launch(coroutineContextProvider.main) {
                enrollmentCompleteEvent.value = ViewModelEvent(result)
            }
        }
    }

    fun authenticate() {
        // Posts success without any backend call, using the current id and token even if they are
        // still empty or null.
        coroutineScope.launch(coroutineContextProvider.main) {
            authenticationCompleteEvent.value = ViewModelEvent(Success(
                IdentityAuthResponse(identityAuthId, identityAuthToken)
            ))
        }
    }

    // Publishes the locked-out error once per second, counting down to zero
    fun showLockedOut(lockoutDurationInSeconds: Int) {
        coroutineScope.launch(coroutineContextProvider.io) {
            var remainingTime = lockoutDurationInSeconds

            // Using >= 0 includes zero, so a duration of 3 posts 3, 2, 1 and 0, which is four
            // updates over about four seconds.
            while (remainingTime >= 0) {
                // The counter is copied because the main-context coroutine may run after
                // remainingTime has already been decremented.
                val shownTime = remainingTime
                coroutineScope.launch(coroutineContextProvider.main) {
                    livenessErrorLiveData.value = LivenessErrorScreenStateBuilder.buildLockedOutError(shownTime)
                }
                delay(1000)
                remainingTime--
            }
        }
    }

    override fun updateIdentityAuthToken(identityAuthToken: String) {
        this.identityAuthToken = identityAuthToken
    }

    fun refetchLivenessConfigs() {
        coroutineScope.launch(coroutineContextProvider.io) {
            val result = livenessFlowLogic.refetchConfigs()

            coroutineScope.launch(coroutineContextProvider.main) {
                refetchConfigCompleteEvent.value = ViewModelEvent(result)
            }
        }
    }
}
