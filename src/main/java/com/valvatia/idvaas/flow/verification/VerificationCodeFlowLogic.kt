/*
 * Declares the verification code step's two requests, each keyed by a UCAName. Each returns Unit
 * on success or an InternalSDKError on failure.
 */
package com.valvatia.idvaas.flow.verification

import com.valvatia.credentialwalletsdk.UCAName
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

interface VerificationCodeFlowLogic {
    fun sendVerificationCode(ucaName: UCAName, verificationToken: String): Result<Unit, InternalSDKError>
    fun resubmitDetail(ucaName: UCAName): Result<Unit, InternalSDKError>
}
