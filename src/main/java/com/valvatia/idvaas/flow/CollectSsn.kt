package com.valvatia.idvaas.flow

import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

/**
 * Uses the SSN flow to collect the SSN from the user, and submits it for
 * validation.
 */
internal suspend fun FlowManager.collectSsn(data: FlowControlData): Result<FlowControlData, InternalSDKError> =
    flowProvider.ssnFlow.start()
        .suspendMapSuccessToResult {
            // The entered SSN goes out as a single validation step. On success the original data
            // is passed on unchanged.
            executeValidationSteps(listOf(
                SocialSecurityNumberStepRequest(it).toValidationStep()
            ))
        }
        .mapSuccess { data }
