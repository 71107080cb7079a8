package com.valvatia.identity

import com.valvatia.idvaas.InternalIdentityCapture
import com.valvatia.idvaas.flow.ResolveSummary
import kotlinx.coroutines.Job

// Uses the enrollment job if there is one, otherwise starts authentication when required.
internal class JobOrAuthenticate(
    private val internalIdentityCapture: InternalIdentityCapture,
    private val summary: ResolveSummary,
) : (Job?) -> Job? {

    /**
     * A missing enrollment job is replaced by the one authenticateIfRequired returns, which is
     * null when no authentication is required.
     */
    override fun invoke(job: Job?) = job ?: internalIdentityCapture.authenticateIfRequired(summary.unresolvedScopeRequest)
}
