package com.valvatia.idvaas.di

import android.content.Context
import com.valvatia.credentialwallet.interfaces.LoggingInterface
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.idvaas.LaunchMode
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication

/**
 * Builds an isolated Koin application from getModules for the launch mode and makes it the
 * LocalKoinContext.
 */
object Koin {
    fun createKoin(
        context: Context,
        launchMode: LaunchMode,
        storageInterface: StorageInterface? = null,
        loggerInterface: LoggingInterface? = null,
        clientKey: String = "",
        placesApiKey: String = ""
    ) {
        // The Places SDK is not part of this build, so no PlacesClient is made from placesApiKey
        // and PlacesClientProvider holds null, which its users must handle anyway.
        LocalKoinContext.set(koinApplication {
            androidContext(context)
            modules(getModules(launchMode, storageInterface, loggerInterface, clientKey, null))
        })
    }
}
