/*
 * Runs one verification session: the constructor builds a Koin context from the config, and
 * start() installs logging and analytics forwarding, runs the orchestrator with the request token
 * on the IO context, then hands the converted result to the callback on the main context.
 * dispose() destroys the local Koin context. The callback is read only when the result arrives, so
 * it must be set by then or the result is dropped.
 */
package com.valvatia.verify.controller

import com.valvatia.idvaas.LaunchMode
import com.valvatia.idvaas.di.Koin
import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.idvaas.di.LocalKoinContext
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.shared.util.Analytics
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.ignitev2.orchestrator.Orchestrator
import com.valvatia.ignitev2.orchestrator.modules.verification.toCivicVerifyResult
import com.valvatia.ignitev2.orchestrator.toCivicVerifyResult
import com.valvatia.ignitev2.orchestrator.tools.logging.LocalLoggingProvider
import com.valvatia.verify.CivicVerifyConfig
import com.valvatia.verify.CivicVerifyResult
import com.valvatia.verify.VerifyResultCallback

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.component.inject

import com.valvatia.ignitev2.orchestrator.tools.logging.LoggingProvider

class VerifyController(val config: CivicVerifyConfig) : LocalKoinComponent {
    val orchestrator: Orchestrator by inject()
    val coroutineContextProvider: CoroutineContextProvider by inject()
    /**
     * A null callback makes delivery a no-op through the safe call, with no error.
     */
    var verifyResultCallback: VerifyResultCallback<CivicVerifyResult>? = null

    init {
        // The Koin context must exist before the injected properties are first read; they resolve
        // lazily, so the first lookup happens in start().
        // The configured environment chooses the launch mode of the same name.
        Koin.createKoin(config.context, LaunchMode.valueOf(config.environment.name))
    }

    fun dispose() {
        LocalKoinContext.destroy()
    }

    fun start(requestToken: String) {
        configureTelemetrySystems()
        // The job runs in GlobalScope, so its lifetime is not bound to this controller or to
        // dispose().
        GlobalScope.launch(coroutineContextProvider.io) {
            val verifyResult = orchestrator.start(requestToken)
            // Deliver the outcome to the callback on the main context
            GlobalScope.launch(coroutineContextProvider.main) {
                // Both branches convert and deliver, so a failure reaches the callback as an
                // ordinary result rather than as an exception.
                when (verifyResult) {
                    is Success -> {
                        val result = verifyResult.value.toCivicVerifyResult()
                        verifyResultCallback?.complete(result)
                    }
                    is Fail -> {
                        val result = verifyResult.value.toCivicVerifyResult()
                        verifyResultCallback?.complete(result)
                    }
                }
            }
        }
    }

    private fun configureTelemetrySystems() {
        // Each start() call installs a new local provider, replacing whatever was set before.
        LoggingProvider.set(LocalLoggingProvider())
        // With no analytics configured, no listener is registered.
        config.analytics?.let {
            // The properties list is spread into trackEvent's varargs.
            Analytics.setCivicVerifyAnalyticsListener { event, properties ->
                it.trackEvent(event, *properties.toTypedArray())
            }
        }
    }
}
