/*
 * Ties the SSN step to the shared user-input flow base with a String result. One object serves as
 * both flow and callback, and it names SsnActivity as the activity class for this step.
 */
package com.valvatia.idvaas.flow.ssn

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class SsnFlowImplementation(context: Context, coroutineContextProvider: CoroutineContextProvider):
    BaseUserInputFlowImplementation<String>(context, coroutineContextProvider),
    SsnFlowCallback,
    SsnFlow {
    override fun getActivityClass(): Class<out AppCompatActivity> = SsnActivity::class.java
}
