/*
 * Defines a Module that turns a token string into a verify request spec, or an internal verify
 * error when that fails.
 */
package com.valvatia.ignitev2.orchestrator.modules.sip

import com.valvatia.idvaas.shared.util.Result
import com.valvatia.ignitev2.orchestrator.InternalCivicVerifyError
import com.valvatia.ignitev2.orchestrator.modules.Module
import com.valvatia.ignitev2.orchestrator.modules.VerifyRequestSpec

interface SipModule : Module {
    fun getRequest(token: String): Result<VerifyRequestSpec, InternalCivicVerifyError>
}
