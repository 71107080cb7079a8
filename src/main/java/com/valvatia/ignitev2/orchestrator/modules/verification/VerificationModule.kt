/*
 * Contract for modules that verify a request string and suspend until they produce a result or an
 * error.
 */
package com.valvatia.ignitev2.orchestrator.modules.verification

import com.valvatia.idvaas.shared.util.Result
import com.valvatia.ignitev2.orchestrator.InternalCivicVerifyError
import com.valvatia.ignitev2.orchestrator.modules.Module

interface VerificationModule : Module {
    suspend fun verify(dsr: String): Result<InternalVerifyResult, InternalCivicVerifyError>
}
