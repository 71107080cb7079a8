/*
 * Runs the no-internet flow on the shared user-input flow base, which takes the screen to launch
 * from getActivityClass. One object acts as both the flow and its callback, with a Unit result.
 */
package com.valvatia.idvaas.flow.nointernet

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

import kotlin.Unit

internal class NoInternetFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider,
) : BaseUserInputFlowImplementation<Unit>(context, coroutineContextProvider),
    NoInternetFlow, NoInternetFlowCallback {

    override fun getActivityClass(): Class<out AppCompatActivity> = NoInternetActivity::class.java

}
