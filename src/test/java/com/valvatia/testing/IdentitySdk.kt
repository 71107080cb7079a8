package com.valvatia.testing

import android.preference.PreferenceManager
import android.provider.Settings
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.valvatia.identity.rn.sdk.CivicIdentityModule
import com.valvatia.identity.rn.sdk.CivicIdentityPackage
import com.valvatia.identity.rn.sdk.RealmStorage
import org.robolectric.RuntimeEnvironment
import java.util.Base64

/** Plays the React Native app: starts the identity module as the app does and answers scope requests through it. */
class IdentitySdk {
    val app = RuntimeEnvironment.getApplication()!!
    val context = TestReactContext(app)
    val module = CivicIdentityPackage().createNativeModules(context).single() as CivicIdentityModule
    private val key = Base64.getEncoder().encodeToString(ByteArray(64) { it.toByte() })

    /** The app's encrypted store, where the wallet engine keeps its state. */
    val storage get() = RealmStorage(key)

    /**
     * Initialises the module in [env] (demo mode [demoMode]) with face authentication configured and sets up the user;
     * [stored] items are put in the store first, as the wallet backend would have left them.
     */
    fun start(env: String, demoMode: String = "", vararg stored: Pair<String, String>) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEMO_MODE", demoMode).commit()
        CivicIdentityPackage.initialiseStorage(app)
        storage.setItem("PLATFORM_externalServiceConfigs", """{"ZOOM_ENABLED":"true","FACE_AUTH_CONFIG":"{\"v9\":{\"url\":\"http://127.0.0.1:1/\"}}"}""")
        stored.forEach { (name, value) -> storage.setItem(name, value) }
        module.initialize(env, key, "client", JavaOnlyMap(), false)
        module.setupUser(null, JavaOnlyArray())
    }

    /** Resolves, on the module started before, a scope request for the credential [credential]; gives its resolve identifier. */
    fun resolve(credential: String): String {
        val resolved = TestPromise().also { module.asyncResolve(scopeRequest(credential), it) }
        ScreenDriver.waitFor { resolved.isSettled }
        check(resolved.isResolved) { "resolve: ${resolved.code} ${resolved.message} ${resolved.error}" }
        return (resolved.value as ReadableMap).getString("resolveIdentifier")!!
    }

    /** Starts the module in the production mode "dev", resolves a request for [credential] and starts its reply. */
    fun reply(credential: String, vararg stored: Pair<String, String>): TestPromise {
        start("dev", "", *stored)
        val id = resolve(credential)
        return TestPromise().also { module.asyncReply(id, "", false, it) }
    }

    /** Waits for [promise] and gives the map it was resolved with. */
    fun settled(promise: TestPromise, seconds: Long = 60) = promise.also { p -> ScreenDriver.waitFor(seconds) { p.isSettled } }.value as ReadableMap

    /** Ends the module and deletes the store once no background work of the module has it open. */
    fun close() {
        module.destroy()
        ScreenDriver.waitFor { runCatching { RealmStorage.delete() }.isSuccess }
    }

    companion object {
        /** A scope request "sr-1" from the app "Shop" for the credential [id], without face authentication. */
        fun scopeRequest(id: String) = """{"signature":"s","payload":{"id":"sr-1","authentication":false,
            "requesterInfo":{"requesterId":"r-1","app":{"id":"a","name":"Shop","logo":"","description":"","primaryColor":"","secondaryColor":""}},
            "credentialItems":[{"identifier":"$id","credential":"$id"}],"channels":{"eventsURL":"http://127.0.0.1:1/events/sr-1","payloadURL":"http://127.0.0.1:1/payload/sr-1"}}}"""
    }
}
