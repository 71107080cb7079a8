/*
 * Acts as both the live id flow and its callback, reusing the shared base flow constructed from
 * the given context and coroutine context provider.
 */
package com.valvatia.idvaas.flow.liveid

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class LiveIdFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) : BaseUserInputFlowImplementation<IdentityAuthResponse>(context, coroutineContextProvider), LiveIdFlow,
    LiveIdFlowCallback {
    /**
     * Names LiveIdActivity as this flow's activity class.
     */
    override fun getActivityClass(): Class<out AppCompatActivity> = LiveIdActivity::class.java
}
