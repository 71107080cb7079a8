/*
 * Specializes the shared user input flow base for Address results and supplies AddressActivity as
 * its activity class; one instance serves as both the flow and its callback.
 */
package com.valvatia.idvaas.flow.address

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class AddressFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) :
    BaseUserInputFlowImplementation<Address>(context, coroutineContextProvider), AddressFlowCallback,
    AddressFlow {
    override fun getActivityClass(): Class<out AppCompatActivity> = AddressActivity::class.java
}
