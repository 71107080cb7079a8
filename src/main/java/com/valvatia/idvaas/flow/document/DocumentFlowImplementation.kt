/*
 * Ties the document step to the shared user-input flow base, acting as both the public flow and
 * its callback.
 */
package com.valvatia.idvaas.flow.document

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class DocumentFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) : BaseUserInputFlowImplementation<Unit>(context, coroutineContextProvider), DocumentFlow,
    DocumentFlowCallback {

    /**
     * DocumentActivity is the screen this flow uses.
     */
    override fun getActivityClass(): Class<out AppCompatActivity> = DocumentActivity::class.java
}
