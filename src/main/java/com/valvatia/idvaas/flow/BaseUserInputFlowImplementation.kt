/*
 * Bridges a suspending start call to an activity that reports back through complete. start
 * launches the activity on the main context and suspends; complete resumes the stored continuation
 * with the activity's result. Subclasses supply only the activity class, and the flow input map
 * travels as intent extras. A complete call made while no continuation is pending is dropped.
 */
package com.valvatia.idvaas.flow

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvatia.idvaas.model.putFlowInput
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Result

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class BaseUserInputFlowImplementation<T : Any>(
    val context: Context,
    private val coroutineContextProvider: CoroutineContextProvider
) : UserInputFlow<T>, UserInputFlowCallback<T> {

    /**
     * Set by start when it suspends; each start replaces it, so only the latest caller can be
     * resumed.
     */
    private var continuation: CancellableContinuation<Result<T, InternalSDKError>>? = null

    abstract fun getActivityClass(): Class<out AppCompatActivity>

    override suspend fun start(flowInput: Map<String, Any>): Result<T, InternalSDKError> {
        GlobalScope.launch(coroutineContextProvider.main) {
            context.startActivity(createIntent(context, getActivityClass(), flowInput))
        }
        return suspendCancellableCoroutine {
            continuation = it
        }
    }

    override fun complete(result: Result<T, InternalSDKError>) {
        continuation?.let {
            // Skips continuations that were cancelled or already resumed, since resuming one a
            // second time would throw.
            if (it.isActive) {
                it.resume(result)
            }
        }
    }

    companion object {
        fun createIntent(
            context: Context,
            clazz: Class<out AppCompatActivity>,
            flowInput: Map<String, Any>
        ): Intent {
            return Intent(
                context,
                clazz
            ).apply {
                // Required because the stored context need not be an Activity, and starting an
                // activity from a non-Activity context needs a new task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val extras = Bundle().apply {
                    putFlowInput(flowInput)
                }
                // Extras are attached only when putFlowInput wrote something into the bundle.
                if (!extras.isEmpty) {
                    putExtras(extras)
                }
            }
        }
    }
}
