/*
 * Registers CivicIdentityModule as the only native module and adds no view managers. Realm must be
 * initialised with a Context through initialiseStorage before any RealmStorage opens a Realm
 * instance.
 */
package com.valvatia.identity.rn.sdk

import android.content.Context
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import io.realm.Realm

class CivicIdentityPackage : ReactPackage {
    companion object {
        @JvmStatic
        fun initialiseStorage(context: Context) {
            Realm.init(context)
        }
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return mutableListOf<NativeModule>().apply {
            add(CivicIdentityModule(reactContext))
        }
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        emptyList()

}
