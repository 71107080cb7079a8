/*
 * Wraps the callback-based IgniteInternal in the suspending VerificationModule contract.
 * initialize() must run before verify(). When no instance was injected, it builds an
 * IdentityCapture backed by preference storage. It then initializes it, sets up a user with no id
 * or mnemonic, and tags it with the current flow identifier. verify() resolves the dsr string and
 * stops with a system error if resolution fails. Otherwise it replies with the resolved summary
 * and turns the reply's identity result into Success or Fail.
 */
package com.valvatia.ignitev2.orchestrator.modules.verification

import android.content.Context

import com.valvatia.identity.IdentityCapture
import com.valvatia.identity.IdentityLaunchMode
import com.valvatia.identity.IdentityReplyResponse
import com.valvatia.identity.IdentityReplySummaryRequest
import com.valvatia.identity.IdentityResolveSummary
import com.valvatia.identity.IdentityResolveSummaryRequest
import com.valvatia.identity.IdentityResolveResult
import com.valvatia.identity.IdentityResult
import com.valvatia.identity.IdentityResultCallback
import com.valvatia.identity.MetaData
import com.valvatia.identity.UserIdentityResponse
import com.valvatia.idvaas.toInternalCivicVerifyError
import com.valvatia.idvaas.toInternalVerifyResult
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.InternalCivicVerifyError
import com.valvatia.ignitev2.orchestrator.modules.ModuleEvent
import com.valvatia.ignitev2.orchestrator.modules.storage.KeyValueStorage
import com.valvatia.ignitev2.orchestrator.tools.flowidentifier.FlowIdentifierProvider

import com.google.gson.Gson

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

class IgniteVerificationModule(private val context: Context, var igniteInternal: IgniteInternal? = null, private val launchMode: IdentityLaunchMode = IdentityLaunchMode.INTERNAL): VerificationModule {
    private val dataStorage = KeyValueStorage(context)

    override fun initialize() {
        createIdentityCapture()
    }

    override fun onEvent(event: ModuleEvent) { }

    /**
     * Suspends until a callback resumes the continuation. That happens once, either after a failed
     * resolve or after the reply completes.
     */
    override suspend fun verify(dsr: String): Result<InternalVerifyResult, InternalCivicVerifyError> = suspendCancellableCoroutine { cont ->

        igniteInternal?.resolve(IdentityResolveSummaryRequest(dsr), object: IdentityResultCallback<IdentityResolveSummary> {
            override fun complete(response: IdentityResolveSummary) {
                Timber.d("RESOLVE COMPLETE: \n"+Gson().toJson(response))

                // The return stops the reply from running, so a failed resolve cannot resume the
                // continuation a second time.
                if (response.resolveResult == IdentityResolveResult.FAILURE ) {
                    cont.resume(Fail(InternalCivicVerifyError(InternalCivicVerifyError.ErrorCode.SYSTEM_ERROR, "Error resolving scope request", null)))
                    return
                }

                igniteInternal?.reply(
                    IdentityReplySummaryRequest(null, response),
                    object: IdentityResultCallback<IdentityReplyResponse> {
                        override fun complete(response: IdentityReplyResponse) {
                            // Missing, user-cancelled, processing and pending results count as
                            // completed outcomes, not errors. They are wrapped in Success with the
                            // converted result, and every other identity result becomes Fail.
                            when (response.identityResult) {
                                IdentityResult.SUCCESS,
                                IdentityResult.MISSING,
                                IdentityResult.USER_CANCELLED,
                                IdentityResult.PROCESSING,
                                IdentityResult.VERIFICATION_PENDING -> cont.resume(Success(response.toInternalVerifyResult()))
                                else -> cont.resume(Fail(response.toInternalCivicVerifyError()))
                            }
                        }
                    }, collectionCompleteCallback = null)
            }
        })
    }

    private fun createIdentityCapture() {
        // An injected igniteInternal is kept as it is. A new IdentityCapture in the configured
        // launch mode is created only when none was given, and the same preference storage serves
        // as both its plain and its secure storage.
        if (igniteInternal == null) {
            igniteInternal = IdentityCapture(
                context = context,
                identityLaunchMode = launchMode,
                dataStorage = dataStorage,
                secureStorage = dataStorage,
                clientKey = "YOUR_IGNITE_API_KEY"
            )
        }

        igniteInternal?.initialize()
        igniteInternal?.setupUser(
            userId = null,
            mnemonic = null,
            userIdentityResultCallback = object: IdentityResultCallback<UserIdentityResponse> {
                override fun complete(response: UserIdentityResponse) {

                }
            }
        )

        // The flow identifier's value is captured in the map at this point, so a later change is
        // sent only if initialize() runs again.
        igniteInternal?.setMetaData(mapOf(Pair(MetaData.FLOW_ID, FlowIdentifierProvider.identifier)))
    }
}
