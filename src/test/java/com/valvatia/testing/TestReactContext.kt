/*
 * getJSModule hands out a proxy of the device event emitter whose emit calls append the event name
 * and payload to events; eventNames and event read that list under the same lock the proxy writes
 * with, so emits from other threads are seen whole.
 */
package com.valvatia.testing

import android.app.Application
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.reflect.Proxy

/** Plays the React Native host: a live context whose device events are recorded instead of sent to JS. */
class TestReactContext(application: Application) : ReactApplicationContext(application) {
    val events = mutableListOf<Pair<String, Any?>>()

    fun eventNames() = synchronized(events) { events.map { it.first } }

    /**
     * Gives the payload of the latest emit with that name, or null if there was none.
     */
    fun event(name: String): Any? = synchronized(events) { events.lastOrNull { it.first == name }?.second }

    override fun hasActiveCatalystInstance() = true

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T {
        // Any other JS module fails the test at once instead of getting a proxy that silently does
        // nothing.
        check(jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter::class.java) { "no JS module $jsInterface" }
        return Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, method, args ->
            if (method.name == "emit") synchronized(events) { events += args[0] as String to args.getOrNull(1) }
            null
        } as T
    }
}
