/*
 * Joins the public liveness flow and its internal callback to the shared base flow implementation,
 * which receives the context and coroutine provider. Its only liveness-specific part is returning
 * LivenessActivity as the activity class.
 */
package com.valvatia.idvaas.flow.liveness

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class LivenessFlowImplementation(
    context: Context, coroutineContextProvider: CoroutineContextProvider,
) : LivenessFlow,
    LivenessFlowCallback,
    BaseUserInputFlowImplementation<IdentityAuthResponse>(context, coroutineContextProvider) {

    override fun getActivityClass(): Class<out AppCompatActivity> = LivenessActivity::class.java
}
