/*
 * Checks liveness start-up through InternalIdentityCapture. While the LivenessCheckProvider has no
 * base URL, device key id, encryption key or licence, start-up logs no error. Once these are set,
 * a second start-up copies the base URL and device key into FacetecConfig, and the licence check
 * refuses the SDK. The capture and the provider share the local Koin graph the capture builds, and
 * destroy tears that graph down.
 */
package com.valvatia.idvaas

import android.os.Looper
import android.provider.Settings
import com.valvatia.idvaas.di.LocalKoinContext
import com.valvatia.idvaas.flow.liveness.LivenessCheckProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pribeZo.FacetecConfig

@RunWith(RobolectricTestRunner::class)
class InternalIdentityCaptureTest {

    @After
    fun tearDown() = LocalKoinContext.destroy()

    @Test
    fun `face-scan start-up waits for its configs, then the licence check refuses it`() {
        val log = ErrorLog()
        val app = RuntimeEnvironment.getApplication()
        // A device id is written to secure settings before the capture and its Koin graph are
        // built.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val capture = InternalIdentityCapture(app, LaunchMode.PROD, MemoryStorage(), loggerInterface = log)
        // The provider comes from the same local Koin graph the capture created, so values set on
        // it are the ones the capture reads.
        val provider = LocalKoinContext.koin.get<LivenessCheckProvider>()

        capture.initializeLiveness()
        // Idling the main looper runs any start-up work that was posted to it before the log is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        // The first start-up, made with empty configs, must log no error.
        assertTrue(log.errors.isEmpty())

        provider.baseUrl = "https://localhost/facetec"
        provider.deviceLicenseKeyIdentifier = "device-key"
        provider.encryptionKey = "encryption-key"
        provider.license = "licence"
        capture.initializeLiveness()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("https://localhost/facetec" to "device-key", FacetecConfig.BaseURL to FacetecConfig.DeviceKeyIdentifier)
        assertFalse(provider.livenessSDKInitialized)
        // Exactly one error is logged, from the second start-up, which saw the filled configs.
        assertEquals(listOf("Error initializing liveness: NEVER_INITIALIZED"), log.errors)

        capture.destroy()
        assertTrue(LocalKoinContext.isDestroyed())
    }
}
