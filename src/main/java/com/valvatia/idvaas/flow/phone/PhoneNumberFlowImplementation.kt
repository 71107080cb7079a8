package com.valvatia.idvaas.flow.phone

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

/**
 * Implementation of the phone number flow.
 */
internal class PhoneNumberFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) : BaseUserInputFlowImplementation<Unit>(
    context,
    coroutineContextProvider
), PhoneNumberFlowCallback, PhoneNumberFlow {

    /**
     * Activity shown for this flow; it is never null.
     */
    override fun getActivityClass(): Class<out AppCompatActivity>
            = PhoneNumberActivity::class.java
}
