package com.valvatia.idvaas.di

import org.koin.core.component.KoinComponent

/**
 * KoinComponent that resolves from the SDK's own context instead of the global one.
 */
interface LocalKoinComponent : KoinComponent {
    override fun getKoin() = LocalKoinContext.koin
}
