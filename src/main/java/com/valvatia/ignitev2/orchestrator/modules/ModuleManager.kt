/*
 * Resolves the store, verification and SIP modules through Koin and starts them together. Each one
 * is injected lazily, so it is only created when first read. Reading modules reads all three, and
 * initialize then calls each one's setup in list order, store first.
 */
package com.valvatia.ignitev2.orchestrator.modules

import com.valvatia.idvaas.di.LocalKoinComponent
import com.valvatia.ignitev2.orchestrator.modules.sip.SipModule
import com.valvatia.ignitev2.orchestrator.modules.storage.VerificationStore
import com.valvatia.ignitev2.orchestrator.modules.verification.VerificationModule
import org.koin.core.component.inject

class ModuleManager : LocalKoinComponent {

    // inject the [VerificationStore]
    val verificationStore: VerificationStore by inject()

    // Inject the verification module
    val verificationModule: VerificationModule by inject()

    val sipModule: SipModule by inject()

    /**
     * Custom getter: a new list is built on every read, so nothing is cached here.
     */
    val modules: List<Module>
        get() = listOf(
            verificationStore,
            verificationModule,
            sipModule
        )

    fun initialize() {
        // call initialize on all modules
        modules.forEach {
            it.initialize()
        }
    }
}
