/*
 * Registers the wallet backup native module with React Native and offers a static hook that
 * initialises Realm before any backup storage is used. Each createNativeModules call builds a
 * fresh WalletBackupModule, and no view managers are exposed.
 */
package com.valvatia.wallet.backup

import android.content.Context
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import io.realm.Realm

/**
 * A package that includes all the relevant wallet backup native modules.
 */
class WalletBackupPackage : ReactPackage {

    companion object {
        @JvmStatic
        fun initialiseStorage(context: Context) {
            Realm.init(context)
        }
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        val modules: MutableList<NativeModule> = ArrayList()
        modules.add(WalletBackupModule(reactContext))
        return modules
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
