/*
 * Callback type through which the verification code step reports a Boolean result.
 */
package com.valvatia.idvaas.flow.verification

import com.valvatia.idvaas.flow.UserInputFlowCallback

interface VerificationCodeFlowCallback : UserInputFlowCallback<Boolean>
