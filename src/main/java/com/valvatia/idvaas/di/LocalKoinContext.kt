package com.valvatia.idvaas.di

import org.koin.core.Koin
import org.koin.core.KoinApplication

/**
 * Holds the SDK's own Koin application, kept apart from any global Koin the host app starts.
 * Koin.createKoin sets it, replacing any earlier one; destroy() closes it, after which isDestroyed()
 * is true until the next createKoin.
 */
object LocalKoinContext {
    private var koinApplication: KoinApplication? = null

    val koin: Koin
        get() = koinApplication?.koin
            ?: throw IllegalStateException("The SDK's Koin context is not created or was destroyed")

    internal fun set(application: KoinApplication) {
        koinApplication = application
    }

    fun destroy() {
        koinApplication?.close()
        koinApplication = null
    }

    fun isDestroyed(): Boolean = koinApplication == null
}
