package com.valvatia.wallet.account.token

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import java.util.Collections

/**
 * WalletAccountTokenPackage provides a method to create native
 * modules that are used within the ReactNativeHost application
 * or library.
 */
class WalletAccountTokenPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        // The list holds exactly one module, WalletAccountTokenModule. A new module is built for
        // each context passed in.
        val modules: MutableList<NativeModule> = ArrayList()
        modules.add(WalletAccountTokenModule(reactContext))
        return modules
    }

    /**
     * This package provides no native views.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return Collections.emptyList()
    }
}
