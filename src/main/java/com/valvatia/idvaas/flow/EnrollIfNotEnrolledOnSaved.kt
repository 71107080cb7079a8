/*
 * Starts background enrollment only when the saved enrollment id is empty, zoom is enabled in
 * FeatureToggler and the request needs authentication. The launched Job goes into the shared Ref,
 * so other code holding that Ref can reach it, and the task writes its outcome onto the manager.
 */
package com.valvatia.idvaas.flow

import com.valvatia.FeatureToggler
import com.valvatia.credentialwallet.interfaces.UnresolvedScopeRequest
import com.valvatia.idvaas.shared.CoroutineContextProvider
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class EnrollIfNotEnrolledOnSaved(
    private val unresolvedScopeRequest: UnresolvedScopeRequest,
    private val job: Ref.ObjectRef<Job?>,
    private val coroutineContextProvider: CoroutineContextProvider,
    private val manager: FlowManager
) :
    (String) -> Unit {

    override fun invoke(savedEnrollmentId: String) {
        // All three conditions must hold. Otherwise nothing is launched and job.element keeps its
        // earlier value.
        if (savedEnrollmentId.isEmpty() && FeatureToggler.zoomEnabled && unresolvedScopeRequest.isAuthenticationRequired(
            )
        ) {
            // GlobalScope on the IO context ties the work to no caller's lifetime.
            job.element = GlobalScope.launch(
                coroutineContextProvider.io,
                block = EnrollIfNotEnrolledTask(manager)
            )
        }
    }

}
