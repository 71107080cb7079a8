/*
 * Ties the confirm step to the shared user-input flow base. One object serves as both the public
 * ConfirmFlow and the internal callback, typed for a List<ConfirmDetail> result.
 */
package com.valvatia.idvaas.flow.confirm

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class ConfirmFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) : BaseUserInputFlowImplementation<List<ConfirmDetail>>(context, coroutineContextProvider),
    ConfirmFlowCallback, ConfirmFlow {

    /**
     * ConfirmActivity is the screen the shared base uses for this flow.
     */
    override fun getActivityClass(): Class<out AppCompatActivity> = ConfirmActivity::class.java
}
