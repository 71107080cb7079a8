/*
 * Specialises the generic String input flow for email entry, acting as both flow and callback; its
 * one override supplies EmailActivity as the screen class.
 */
package com.valvatia.idvaas.flow.email

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class EmailFlowImplementation(context: Context, coroutineContextProvider: CoroutineContextProvider) :
    BaseUserInputFlowImplementation<String>(context, coroutineContextProvider), EmailFlowCallback, EmailFlow {
    override fun getActivityClass(): Class<out AppCompatActivity> {
        return EmailActivity::class.java
    }
}
