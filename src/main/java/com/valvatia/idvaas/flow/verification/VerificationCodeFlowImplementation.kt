/*
 * Ties the verification code step to the shared user-input flow base with a Boolean result. It
 * acts as both flow and callback, with VerificationCodeActivity as its activity class.
 */
package com.valvatia.idvaas.flow.verification

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class VerificationCodeFlowImplementation(context: Context, coroutineContextProvider: CoroutineContextProvider):
    BaseUserInputFlowImplementation<Boolean>(context, coroutineContextProvider),
    VerificationCodeFlowCallback,
    VerificationCodeFlow {

    override var flowLogic: VerificationCodeFlowLogic? = null

    /**
     * It must be assigned before it is first read; otherwise the read throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var flowManager: FlowManager

    override fun getActivityClass(): Class<out AppCompatActivity> = VerificationCodeActivity::class.java
}
