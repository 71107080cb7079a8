/*
 * Binds the Unit-result flow to FailActivity and acts as both its callback and its flow; the base
 * class supplies the rest, and this class only picks the activity.
 */
package com.valvatia.idvaas.flow.fail

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class ErrorProcessingFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider,
) : BaseUserInputFlowImplementation<Unit>(context, coroutineContextProvider),
    ErrorProcessingFlowCallback,
    ErrorProcessingFlow {

    override fun getActivityClass(): Class<out AppCompatActivity> = FailActivity::class.java
}
