/*
 * Makes AppStateModule available to React Native by creating it whenever the bridge asks this
 * package for native modules, passing along the application it was given.
 */
package com.valvatia.wallet

import android.app.Application
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class AppStatePackage(
    // Hold the application to register events
    private val mApplication: Application
) : ReactPackage {
    override fun createNativeModules(
            reactContext: ReactApplicationContext
    ): List<NativeModule> {
        // A new module is built on each call, so each React context gets its own lifecycle
        // listener, which that module unregisters in invalidate.
        return mutableListOf<NativeModule>().also { modules ->
                    modules.add(AppStateModule(reactContext, mApplication))
                }
    }

    // not used
    override fun createViewManagers(
            reactContext: ReactApplicationContext
    ): List<ViewManager<*, *>> {
        // No native views are provided, so the list of view managers is empty.
        return emptyList()
    }
}
