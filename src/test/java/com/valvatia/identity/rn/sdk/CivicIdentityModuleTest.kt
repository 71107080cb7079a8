/*
 * Checks the RN module's mock mode and its callback adapters without any wallet. In mock mode each
 * async method opens MockResponseLoaderActivity, titled with the method name, and settles the
 * promise from that screen. A typed JSON response or a preset asset from a dialog resolves it; an
 * empty field or back press rejects it. Robolectric records started activities without creating
 * them, so mockScreen waits for the intent and builds the screen from it. The last tests drive the
 * enrol and authenticate callbacks and the event methods directly.
 */
package com.valvatia.identity.rn.sdk

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.valvatia.identity.AuthenticationResponse
import com.valvatia.identity.AuthenticationResult
import com.valvatia.identity.EnrollmentResponse
import com.valvatia.identity.EnrollmentResult
import com.valvatia.identity.IdentityError
import com.valvatia.identity.rn.sdk.mock.MockResponseLoaderActivity
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import com.valvatia.testing.TestReactContext
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class CivicIdentityModuleTest {
    private val context = TestReactContext(RuntimeEnvironment.getApplication())
    private val module = CivicIdentityPackage().createNativeModules(context).single() as CivicIdentityModule

    /** Waits for the mock loader screen the module starts, and opens it. */
    private fun mockScreen(): MockResponseLoaderActivity {
        // Tries up to 200 times with a 25 ms sleep. Each round idles the main looper so work
        // posted there, such as starting the screen, can run.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
                // Builds the activity from the recorded intent and takes it through create, start
                // and resume, so its views can be clicked.
                return Robolectric.buildActivity(MockResponseLoaderActivity::class.java, it).setup().get()
            }
            Thread.sleep(25)
        }
        error("the mock loader screen was not started")
    }

    @After
    fun tearDown() = module.destroy()

    @Test
    fun `mock resolve takes a typed summary or a preset, and an empty field rejects`() {
        // Mock mode runs with an empty key and client id.
        module.initialize("mock", "", "", JavaOnlyMap(), false)
        val typed = TestPromise().also { module.asyncResolve("{}", it) }
        mockScreen().apply {
            assertEquals("asyncResolve", findViewById<TextView>(R.id.headerText).text.toString())
            // The typed JSON is the resolve result itself. The module adds a resolveIdentifier and
            // caches the summary under it.
            findViewById<EditText>(R.id.customMock).setText("""{"resolveResult":"SUCCESS","readableSummary":"Share your email"}""")
            findViewById<View>(R.id.loadCustom).performClick()
        }
        val summary = typed.await().value as ReadableMap
        assertEquals("Share your email", summary.getString("readableSummary"))
        // The cache belongs to the module class, so all module instances share it.
        assertTrue(CivicIdentityModule.identityResolveSummaryCache.containsKey(summary.getString("resolveIdentifier")))

        val preset = TestPromise().also { module.asyncResolve("{}", it) }
        mockScreen().findViewById<View>(R.id.showPresets).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.apply {
            val failure = (0 until adapter.count).first { adapter.getItem(it) == "failure.json" }
            performItemClick(null, failure, failure.toLong())
        }
        // The failure preset rejects with the method name as code and the preset's message.
        assertEquals("asyncResolve" to "The scope request could not be read", preset.await().code to preset.message)

        val empty = TestPromise().also { module.asyncResolve("{}", it) }
        // Loading with the text field left empty rejects with a generic message.
        mockScreen().findViewById<View>(R.id.loadCustom).performClick()
        assertEquals("asyncResolve" to "asyncResolve method", empty.await().code to empty.message)
    }

    @Test
    fun `mock mode replies with a preset from the assets`() {
        module.initialize("mock", "", "", JavaOnlyMap(), false)
        // The reply comes from the chosen preset, so "any" stands for an identifier that no
        // resolve produced.
        val promise = TestPromise().also { module.asyncReply("any", "", false, it) }

        val screen = mockScreen()
        assertEquals("asyncReply", screen.findViewById<TextView>(R.id.headerText).text.toString())
        screen.findViewById<View>(R.id.showPresets).performClick()
        val presets = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val success = (0 until presets.adapter.count).first { presets.adapter.getItem(it) == "success.json" }
        presets.performItemClick(null, success, success.toLong())

        // The success preset carries an auth id, one credential request, and evidence requests
        // marked by responseCategory.
        val reply = promise.await().value as ReadableMap
        assertEquals("SUCCESS", reply.getString("resultType"))
        assertEquals("auth-id-1", reply.getString("identityAuthId"))
        assertEquals(1, reply.getArray("credentialHttpRequests")!!.size())
        assertEquals("evidence", reply.getArray("evidenceHttpRequests")!!.getMap(0).getString("responseCategory"))
    }

    @Test
    fun `mock mode takes a typed response, and back rejects`() {
        module.initialize("mock", "", "", JavaOnlyMap(), false)
        val listed = TestPromise().also { module.asyncListCredentials("{}", it) }
        mockScreen().apply {
            // credentials is a JSON string inside the typed response, and the promise resolves
            // with that string as it is.
            findViewById<EditText>(R.id.customMock).setText("""{"credentialResult":"SUCCESS","credentials":"[1]"}""")
            findViewById<View>(R.id.loadCustom).performClick()
        }
        assertEquals("[1]", listed.await().value)

        val resumed = TestPromise().also { module.asyncResume("c", "i", "r", "", it) }
        // Back on the mock screen rejects the pending promise with the method name as its code.
        mockScreen().onBackPressed()
        assertEquals("asyncResume", resumed.await().code)
    }

    @Test
    fun `enrol before initialize rejects as asyncEnrol`() {
        // No initialize was called. The promise is already settled when read, so enrol rejects at
        // once.
        val promise = TestPromise().also { module.asyncEnrol(it) }
        assertEquals("asyncEnrol", promise.code)
        assertEquals("Unknown asyncEnrol Error", promise.message)
    }

    @Test
    fun `a failed enrol rejects with its error and an authorised authenticate resolves its fields`() {
        val enrol = TestPromise().also {
            // Built responses drive the callback directly, with no module or screen. A FAILURE
            // passes its IdentityError message to the rejection.
            AsyncEnrolCallback(it).complete(EnrollmentResponse(EnrollmentResult.FAILURE,
                error = IdentityError(IdentityError.ErrorCode.LivenessInitialisationError, "liveness unavailable")))
        }
        assertEquals("asyncEnrol", enrol.code)
        assertEquals("liveness unavailable", enrol.message)

        val authenticate = TestPromise().also {
            // An AUTHORIZED result resolves a map with the result in lower case and the identity
            // auth id.
            AsyncAuthenticateCallback(it).complete(AuthenticationResponse(AuthenticationResult.AUTHORIZED, "token", "auth-id"))
        }
        val result = authenticate.value as ReadableMap
        assertEquals("authorized", result.getString("authenticationResult"))
        assertEquals("auth-id", result.getString("identityAuthId"))
    }

    @Test
    fun `analytics and logs go to JS as events`() {
        // The name and property pairs become the eventName and the properties map of an
        // onAnalytics event.
        module.trackEvent("flowStarted", "step" to "email")
        // warn sends an onLogEvent at warning level with a fixed event name, and no onError.
        module.warn("slow network")

        val analytics = context.event("onAnalytics") as ReadableMap
        assertEquals("flowStarted", analytics.getString("eventName"))
        assertEquals("email", analytics.getMap("properties")!!.getString("step"))
        val log = context.event("onLogEvent") as ReadableMap
        assertEquals("warning", log.getString("logLevel"))
        assertEquals("Ignite", log.getString("eventName"))
        // context.event gives null when no event of that name was sent.
        assertNull(context.event("onError"))
    }
}
