/*
 * Runs face enrol and authenticate through the RN module up to the liveness screen. It checks the
 * gates that reject before any screen opens, and the error view when initialisation fails. start
 * writes chosen values to the store before initialize; this is how tests pick the configs or a
 * stored auth id, and configs builds that entry for a given face-auth URL. Tests then inspect
 * started activities, the LivenessActivity intent extras, the global face config fields, and each
 * promise's code and message. The module is created in start, so tearDown destroys it only if
 * start got that far.
 */
package com.valvatia.identity.rn.sdk

import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.facebook.react.bridge.JavaOnlyMap
import com.valvatia.identity.R
import com.valvatia.idvaas.flow.liveness.LivenessActivity
import com.valvatia.testing.ScreenDriver
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import com.valvatia.testing.TestReactContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pribeZo.FacetecConfig
import java.util.Base64

/** Face enrol/authenticate through the RN module: the face SDK stand-in refuses its licence. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class LivenessAndMockTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = TestReactContext(app)
    /**
     * One 64-byte key is used both to seed the store and to initialize, so both open the same
     * store.
     */
    private val key = Base64.getEncoder().encodeToString(ByteArray(64) { it.toByte() })
    private lateinit var module: CivicIdentityModule

    /** Puts [stored] in the SDK's store, then initialises the module in [env] as the host does. */
    private fun start(env: String, vararg stored: Pair<String, String>) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        CivicIdentityPackage.initialiseStorage(app)
        // Written before initialize so the module finds these values when it starts.
        RealmStorage(key).apply { stored.forEach { (k, v) -> setItem(k, v) } }
        // A new module is made after seeding; the context and its events persist across the whole
        // test.
        module = CivicIdentityPackage().createNativeModules(context).single() as CivicIdentityModule
        module.initialize(env, key, "client", JavaOnlyMap(), false)
    }

    /** The wallet engine's external-service configs, with the face-auth server at [url]. */
    private fun configs(url: String) = "PLATFORM_externalServiceConfigs" to """{"ZOOM_ENABLED":"true",
        "FACE_AUTH_CONFIG":"{\"v9\":{\"url\":\"$url\"}}","ZOOM_LICENSE":"licence","ZOOM_KEY":"device-key",
        "ZOOM_ENCRYPTION_KEY":"encryption-key"}"""

    /**
     * Drains the recorded started intents and counts those for LivenessActivity. Each intent is
     * taken once, so a later call counts only newer starts.
     */
    private fun startedLiveness() = generateSequence { shadowOf(app).nextStartedActivity }
        .count { it.component?.className == LivenessActivity::class.java.name }

    private fun assertInitialisationError(screen: LivenessActivity) {
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.errorView).visibility)
        // Title, subtitle and both buttons must show these four strings in this order: the
        // retryable initialisation error.
        assertEquals(listOf(R.string.error_liveness_title_can_retry, R.string.error_liveness_initialization,
            R.string.button_retry_verification, R.string.button_cancel_verification).map(app::getString),
            listOf(R.id.errorTitle, R.id.errorSubtitle, R.id.positiveButton, R.id.negativeButton).map(::text))
    }

    @After
    fun tearDown() {
        // Skips tests where start failed before the module was assigned.
        if (::module.isInitialized) module.destroy()
    }

    @Test
    fun `enrol with a stored identity-auth id fails as already enrolled before any screen`() {
        // A stored USER_FACE_MAP_UUID makes enrol reject before opening any screen.
        start("demo", "USER_FACE_MAP_UUID" to "auth-1")
        val enrol = TestPromise().also { module.asyncEnrol(it) }
        ScreenDriver.waitFor { enrol.isSettled }
        assertEquals("asyncEnrol" to "userAlreadyEnrolled", enrol.code to enrol.message)
        assertEquals(0, startedLiveness())
    }

    @Test
    fun `the demo wallet's configs leave the face-scan gate shut`() {
        start("demo")
        // With the demo wallet's configs, authenticate rejects before any screen opens.
        val authenticate = TestPromise().also { module.asyncAuthenticate("auth-1", it) }
        ScreenDriver.waitFor { authenticate.isSettled }
        assertEquals("asyncAuthenticate" to "liveness configs are not initialized", authenticate.code to authenticate.message)
        assertEquals(0, startedLiveness())
    }

    @Test
    fun `enrol opens the liveness screen, the refused licence shows its error view, cancel rejects`() {
        // The seeded configs open the gate, so the liveness screen starts.
        start("test", configs("http://localhost:1/face-auth/"))
        val enrol = TestPromise().also { module.asyncEnrol(it) }

        val screen = ScreenDriver.nextActivity<LivenessActivity>()
        ScreenDriver.idle()
        // Enrol passes an empty enrollmentIdKey, while authenticate passes the given auth id.
        assertEquals("ENROLLMENT" to "", screen.intent.getStringExtra("faceCaptureMode") to screen.intent.getStringExtra("enrollmentIdKey"))
        assertEquals("http://localhost:1/face-auth/" to "device-key", FacetecConfig.BaseURL to FacetecConfig.DeviceKeyIdentifier)
        assertInitialisationError(screen)

        // Cancel rejects with userCancelled and finishes the screen.
        screen.findViewById<View>(R.id.negativeButton).performClick()
        ScreenDriver.waitFor { enrol.isSettled }
        assertEquals("asyncEnrol" to "userCancelled", enrol.code to enrol.message)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun `authenticate opens the screen with its id, and retry refetches the configs`() {
        start("test", configs("http://localhost:1/face-auth/"))
        val authenticate = TestPromise().also { module.asyncAuthenticate("auth-7", it) }

        val screen = ScreenDriver.nextActivity<LivenessActivity>()
        ScreenDriver.idle()
        assertEquals("AUTHENTICATION" to "auth-7", screen.intent.getStringExtra("faceCaptureMode") to screen.intent.getStringExtra("enrollmentIdKey"))
        // Changes the stored configs while the screen is open. Retry reads them again, which shows
        // as the new BaseURL.
        configs("http://localhost:2/face-auth/").let { (k, v) -> RealmStorage(key).setItem(k, v) }
        screen.findViewById<View>(R.id.positiveButton).performClick()
        // The refetch runs asynchronously, so the test waits for the new URL before checking the
        // error view again.
        ScreenDriver.waitFor { FacetecConfig.BaseURL == "http://localhost:2/face-auth/" }
        ScreenDriver.idle()
        assertInitialisationError(screen)

        screen.findViewById<View>(R.id.negativeButton).performClick()
        ScreenDriver.waitFor { authenticate.isSettled }
        assertEquals("asyncAuthenticate" to "userCancelled", authenticate.code to authenticate.message)
    }
}
