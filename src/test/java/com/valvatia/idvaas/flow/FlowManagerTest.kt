/*
 * Drives two FlowManager steps directly, with no screens, and checks the value each step returns.
 * Each test starts the step with async and CoroutineStart.UNDISPATCHED, so the step runs on the
 * test thread up to its first suspension, then completes the provider's callback by hand. The
 * manager is wired with demo and in-memory collaborators. One MemoryStorage is shared by the
 * wallet logic and the manager, so a key a test writes is seen by the step.
 */
package com.valvatia.idvaas.flow

import android.app.Application
import com.valvatia.aws.DemoAWSDownloader
import com.valvatia.connectivity.DemoConnectivityCheckerImplementation
import com.valvatia.credentialwallet.interfaces.Environments
import com.valvatia.credentialwalletsdk.demo.DemoCredentialWalletSyncImplementation
import com.valvatia.idvaas.FlowProviderImplementation
import com.valvatia.idvaas.MemoryStorage
import com.valvatia.idvaas.di.provideDemoSipProvider
import com.valvatia.idvaas.di.provideHttpInterface
import com.valvatia.idvaas.facetec.FacetecLivenessCheckProvider
import com.valvatia.idvaas.flow.confirm.ConfirmDetail
import com.valvatia.idvaas.flow.confirm.ConfirmDetailDataType
import com.valvatia.idvaas.shared.TestContextProvider
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Success
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlowManagerTest {
    /**
     * Robolectric's application, used to build the provider, the HTTP interface and the liveness
     * provider.
     */
    private val context: Application = RuntimeEnvironment.getApplication()
    private val contextProvider = TestContextProvider()
    /**
     * A single store, handed to CredentialWalletLogic and to FlowManager, so both read the same
     * keys.
     */
    private val storage = MemoryStorage()
    private val provider = FlowProviderImplementation(context, contextProvider)
    private val manager = FlowManager(
        provider,
        CredentialWalletLogic(
            DemoCredentialWalletSyncImplementation(), provideHttpInterface(context, contextProvider), storage,
            version = "test", clientKey = "", environment = Environments.DEV
        ),
        FacetecLivenessCheckProvider(context),
        provideDemoSipProvider(),
        DemoAWSDownloader(),
        DemoConnectivityCheckerImplementation(),
        storage
    )
    /**
     * The same flow data goes into both steps; none of its fields are asserted on.
     */
    private val data = FlowControlData("user@example.com", null, null, true)

    @Test
    fun `the confirm screen's corrections are kept for the confirmation steps`() = runBlocking {
        val corrected = listOf(ConfirmDetail("cvc:Document:name", "givenNames", "Ann", ConfirmDetailDataType.TEXT))
        // UNDISPATCHED runs the action at once, up to its first suspension, so it has started
        // before the callback is completed on the next line rather than after runBlocking next
        // yields.
        val shown = async(start = CoroutineStart.UNDISPATCHED) { ShowConfirmDetailsAction(manager)(data) }
        // Plays the confirm screen answering with the corrected list.
        provider.confirmFlowCallback.complete(Success(corrected))

        // The step's data must carry exactly the list the callback gave.
        assertEquals(corrected, (shown.await() as Success).value.confirmedDetails)
    }

    @Test
    fun `a cancelled LiveId capture fails the step`() = runBlocking {
        // An enrolled identity id is put in the shared store before the step runs.
        storage.setWithStorageKey(StorageKey.IDENTITY_AUTH_ID, "enrolled-id")
        val cancelled = InternalSDKError(InternalSDKError.ErrorCode.UserCancelled)
        val step = async(start = CoroutineStart.UNDISPATCHED) { manager.collectLiveId(data) }
        provider.liveIdFlowCallback.complete(Fail(cancelled))

        // The error passed to the callback must come back unchanged, wrapped in the step's Fail.
        assertEquals(Fail<FlowControlData, InternalSDKError>(cancelled), step.await())
    }
}
