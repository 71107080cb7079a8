/*
 * Connects the health-connect flow to its screen. The inherited base flow logic does the work.
 * This class acts as both the flow and its callback, and only supplies HealthConnectActivity as
 * the activity to launch.
 */
package com.valvatia.idvaas.flow.healthconnect

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.valvatia.idvaas.flow.BaseUserInputFlowImplementation
import com.valvatia.idvaas.flow.webview.WebViewEvent
import com.valvatia.idvaas.shared.CoroutineContextProvider

internal class HealthConnectFlowImplementation(
    context: Context,
    coroutineContextProvider: CoroutineContextProvider
) :
    BaseUserInputFlowImplementation<WebViewEvent>(context, coroutineContextProvider),
    HealthConnectFlow,
HealthConnectFlowCallback {
    override fun getActivityClass(): Class<out AppCompatActivity> = HealthConnectActivity::class.java
}
