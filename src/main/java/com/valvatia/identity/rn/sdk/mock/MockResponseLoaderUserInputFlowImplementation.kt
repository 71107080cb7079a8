/*
 * Supplies a String-valued user input flow whose screen is MockResponseLoaderActivity; that
 * activity completes the result through the instance held in MockResponseLoaderSingleton.
 */
package com.valvatia.identity.rn.sdk.mock

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.flow.UserInputFlow
import com.valvatia.idvaas.flow.UserInputFlowCallback
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class MockResponseLoaderUserInputFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) : BaseUserInputFlowImplementation<String>(context,
    coroutineContextProvider),
    UserInputFlow<String>,
    UserInputFlowCallback<String> {

    /**
     * Tells the base class which activity to show for input.
     */
    override fun getActivityClass(): Class<out AppCompatActivity> = MockResponseLoaderActivity::class.java
}
