/*
 * Checks the SDK's own Koin graph, built by Koin.createKoin and reached through LocalKoinContext.
 * Each LaunchMode selects a wallet environment and decides whether the scope-request service is
 * DemoSipImplementation. The facade's singletons and every screen's view model must resolve from
 * one graph. Koin's global context must stay unset, and destroying the local context must be
 * visible through isDestroyed.
 */
package com.valvatia.idvaas.di

import android.provider.Settings
import com.valvatia.credentialwallet.interfaces.Environments
import com.valvatia.idvaas.ErrorLog
import com.valvatia.idvaas.LaunchMode
import com.valvatia.idvaas.MemoryStorage
import com.valvatia.idvaas.flow.CredentialWalletLogic
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.flow.ProgressProvider
import com.valvatia.idvaas.flow.address.AddressViewModel
import com.valvatia.idvaas.flow.confirm.ConfirmViewModel
import com.valvatia.idvaas.flow.document.DocumentViewModel
import com.valvatia.idvaas.flow.email.EmailViewModel
import com.valvatia.idvaas.flow.fail.FailViewModel
import com.valvatia.idvaas.flow.healthconnect.HealthConnectViewModel
import com.valvatia.idvaas.flow.liveid.LiveIdViewModel
import com.valvatia.idvaas.flow.liveness.LivenessViewModel
import com.valvatia.idvaas.flow.nointernet.NoInternetViewModel
import com.valvatia.idvaas.flow.phone.PhoneNumberViewModel
import com.valvatia.idvaas.flow.ssn.SsnViewModel
import com.valvatia.idvaas.flow.verification.VerificationCodeViewModel
import com.valvatia.idvaas.service.sip.DemoSipImplementation
import com.valvatia.idvaas.service.sip.SipProvider
import com.valvatia.idvaas.shared.CoroutineContextProvider
import com.valvatia.idvaas.ui.progress.LoadingActivityNotifier
import com.valvatia.idvaas.ui.progress.ProgressViewModel
import com.valvatia.ignitev2.orchestrator.Orchestrator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KoinTest {
    /**
     * The Robolectric application serves as the Koin context and supplies the content resolver
     * used in setUp.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A device always has one; the wallet sync reads it when built.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun tearDown() = LocalKoinContext.destroy()

    @Test
    fun `each launch mode gets its wallet environment and scope-request service`() {
        // Each triple holds the launch mode, the expected wallet environment and whether the demo
        // scope-request service is expected. For example, LOCAL_DEMO uses the DEV environment but
        // the demo service, while TEST uses DEV with the real service.
        listOf(
            Triple(LaunchMode.TEST, Environments.DEV, false),
            Triple(LaunchMode.INTERNAL, Environments.PREPROD, false),
            Triple(LaunchMode.PROD, Environments.PROD, false),
            Triple(LaunchMode.LOCAL_PROXY, Environments.LOCAL_PROXY, true),
            Triple(LaunchMode.LOCAL_DEMO, Environments.DEV, true),
        ).forEach { (mode, environment, demoSip) ->
            Koin.createKoin(app, mode, MemoryStorage(), ErrorLog())
            val koin = LocalKoinContext.koin

            // The mode name is the assertion message, so a failure names the mode that went wrong.
            assertEquals(mode.name, environment, koin.get<CredentialWalletLogic>().environment)
            // The URL argument only lets a service be built; only the type of the returned service
            // is checked.
            assertEquals(mode.name, demoSip, koin.get<SipProvider>().getSipService("https://localhost/") is DemoSipImplementation)
        }
        // After five builds, Koin's global context is still unset, so every graph stayed local to
        // the SDK.
        assertNull(GlobalContext.getOrNull())
    }

    @Test
    fun `the facade's singletons and every screen's view model resolve until the context is destroyed`() {
        Koin.createKoin(app, LaunchMode.TEST, MemoryStorage(), ErrorLog())
        val koin = LocalKoinContext.koin

        listOf(
            LoadingActivityNotifier::class, CoroutineContextProvider::class, Orchestrator::class, ProgressViewModel::class,
            LivenessViewModel::class, LiveIdViewModel::class, PhoneNumberViewModel::class, VerificationCodeViewModel::class,
            EmailViewModel::class, SsnViewModel::class, AddressViewModel::class, ConfirmViewModel::class, DocumentViewModel::class,
            HealthConnectViewModel::class, NoInternetViewModel::class, FailViewModel::class,
        ).forEach { koin.get<Any>(it) }
        // FlowManager and ProgressProvider must resolve to the same instance.
        assertSame(koin.get<FlowManager>(), koin.get<ProgressProvider>())

        LocalKoinContext.destroy()
        assertTrue(LocalKoinContext.isDestroyed())
    }
}
