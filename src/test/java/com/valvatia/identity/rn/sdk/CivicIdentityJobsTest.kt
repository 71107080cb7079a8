/*
 * Exercises the identity SDK's jobs that need no screens, calling the RN module as JS would, on
 * the real Realm-backed store. Results arrive either as events recorded by TestReactContext or as
 * TestPromise settlements, both delivered on the main looper. waitFor therefore idles the looper
 * in a loop until a value appears. setUp fixes the ANDROID_ID and prepares storage; tearDown
 * destroys the module, deletes the store and clears the flow id, so each test starts with no
 * identity. Some tests seed the store through RealmStorage before initialize so the module finds
 * that data.
 */
package com.valvatia.identity.rn.sdk

import android.os.Looper
import android.provider.Settings
import android.util.Base64
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.valvatia.MetaDataManager
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwalletsdk.demo.DemoResponses
import com.valvatia.idvaas.di.LocalKoinContext
import com.valvatia.idvaas.flow.FlowManager
import com.valvatia.idvaas.shared.util.Success
import com.valvatia.testing.IdentitySdk
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import com.valvatia.testing.TestReactContext
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The identity SDK's jobs without screens, through the RN module as its host calls it, on the production wallet. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class CivicIdentityJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val context = TestReactContext(app)
    /**
     * createNativeModules must return exactly one module; single() throws otherwise.
     */
    private val module = CivicIdentityPackage().createNativeModules(context).single() as CivicIdentityModule
    private val key = key(64)
    /**
     * The store file the SDK creates. Tests check whether it exists to tell whether setup or
     * resetDatabase ran.
     */
    private val store = File(app.filesDir, "sdk.realm")

    /**
     * The bytes are fixed, so the same size gives the same key on every call. NO_WRAP keeps the
     * Base64 text on one line.
     */
    private fun key(size: Int) = Base64.encodeToString(ByteArray(size) { (it * 7).toByte() }, Base64.NO_WRAP)

    @Before
    fun setUp() {
        // Gives the device a fixed ANDROID_ID for the SDK to read.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Done in setUp so tests can open RealmStorage before calling initialize.
        CivicIdentityPackage.initialiseStorage(app)
    }

    @After
    fun tearDown() {
        // The module is destroyed, then its store is deleted, so the next test's initialize builds
        // a fresh store.
        module.destroy()
        RealmStorage.delete()
        // The flow id set through setFlowId lives in global metadata, so it is reset here to keep
        // it out of the next test's requests.
        MetaDataManager.resetMetaData("flowId")
    }

    /** Runs the main looper, where results are delivered, until [done] gives a value. */
    private fun <T : Any> waitFor(done: () -> T?): T {
        // Up to 800 rounds with a 25 ms sleep each, about 20 seconds plus looper time, before
        // giving up.
        repeat(800) {
            // Robolectric runs main-looper work only when idled, so each round drains it before
            // checking.
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            Thread.sleep(25)
        }
        // The message lists every recorded event, to show what did arrive.
        error("timed out; events: ${context.events}")
    }

    /** The [n]th event called [name]. */
    private fun event(name: String, n: Int = 1) =
        waitFor { context.events.filter { it.first == name }.getOrNull(n - 1)?.second as ReadableMap? }

    /**
     * Returns the promise itself once it has resolved or rejected.
     */
    private fun TestPromise.settled() = waitFor { takeIf { isSettled } }

    private fun setupUser(userId: String?, words: List<String>, n: Int = 1): Pair<String?, List<Any>> {
        // The result comes as an onUserSetupSuccess event, not through a promise.
        module.setupUser(userId, JavaOnlyArray.from(words))
        val user = event("onUserSetupSuccess", n)
        // Returns the user id and the words as plain list items. Tests convert these to strings to
        // set the same user up again.
        return user.getString("userId") to user.getArray("mnemonic")!!.toArrayList()
    }

    /**
     * Looked up in the Koin graph on each access, so it is the wallet built by the latest
     * initialize.
     */
    private val wallet get() = LocalKoinContext.koin.get<FlowManager>().credentialWalletLogic

    @Test
    fun `initialize builds the store and the SDK once the key fits, and works again after reset and destroy`() {
        // A 32-byte key throws before anything is built. The setupUser that follows therefore
        // reports that the SDK is not initialised.
        assertThrows(IllegalArgumentException::class.java) { module.initialize("dev", key(32), "client", JavaOnlyMap(), false) }
        module.setupUser(null, JavaOnlyArray())
        assertTrue(event("onUserSetupFailure").getMap("error")!!.getString("message")!!.contains("not correctly initialized"))

        module.initialize("dev", key, "client", JavaOnlyMap(), false)
        // After a successful initialize, setupUser creates the store file and the identity record.
        val (first, _) = setupUser(null, listOf())
        assertTrue(store.exists())
        assertTrue(BackupProvider.getBackup().getAllKeys().contains("USER_identity"))

        // The id given to setFlowId is sent as the flow id header on wallet requests. A 404 is
        // enough because only the recorded request is read.
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setResponseCode(404))
            module.setFlowId("flow-9")
            runBlocking { wallet.fetchValidateDsr(server.url("/dsr").toString()) }
            assertEquals("flow-9", server.takeRequest().getHeader("X-Civic-FlowId"))
        }

        // resetDatabase resolves with null and removes the store file. Setup events pile up over
        // the whole test, hence n = 2 and 3 below.
        val reset = TestPromise().also { module.resetDatabase(key, it) }
        assertTrue(reset.isResolved && reset.value == null)
        assertFalse(store.exists())

        module.initialize("dev", key, "client", JavaOnlyMap(), false)
        val second = setupUser(null, listOf(), 2)
        assertNotEquals(first, second.first)
        // destroy and initialize without a reset keep the store. Setting up with the second id and
        // words then returns that same pair.
        module.destroy()
        module.initialize("dev", key, "client", JavaOnlyMap(), false)
        assertEquals(second, setupUser(second.first, second.second.map { it.toString() }, 3))
    }

    @Test
    fun `setupUser makes an identity, gives it back for its own id and words, and echoes a mismatch`() {
        module.initialize("dev", key, "client", JavaOnlyMap(), false)
        val created = setupUser(null, listOf())
        // A new identity comes with 12 words.
        assertEquals(12, created.second.size)
        assertEquals(created, setupUser(created.first, created.second.map { it.toString() }, 2))
        // An id and words that match no stored identity come back unchanged instead of being
        // rejected.
        assertEquals("someone-else" to listOf<Any>("word"), setupUser("someone-else", listOf("word"), 3))
        // the wallet's telemetry reaches JS through the SDK
        assertTrue(context.events.any { (name, e) -> name == "onAnalytics" && (e as ReadableMap).getMap("properties")!!.getString("functionName") == "setupUserIdentity" })
        assertTrue(context.events.any { (name, e) -> name == "onLogEvent" && (e as ReadableMap).getString("message")!!.startsWith("credential wallet engine") })
    }

    @Test
    fun `in demo mode the SDK runs on the demo wallet`() {
        module.initialize("demo", key, "client", JavaOnlyMap(), false)
        // The demo wallet answers the listing with the fixed text "credentials".
        assertEquals("credentials", TestPromise().also { module.asyncListCredentials("{}", it) }.settled().value)
    }

    private fun credential(id: String, identifier: String) =
        """{"id":"$id","identifier":"$identifier","issuer":"idv","type":["Credential","$identifier"],"version":"1","claim":{}}"""

    @Test
    fun `the stored credentials are listed, matched by a resolve, and the resolve can be replied to`() {
        val email = "credential-cvc:Email-v1"
        val phone = "credential-cvc:PhoneNumber-v1"
        RealmStorage(key).apply {
            // Seeds the wallet's external-service configs, with the face-auth URL on local port 1.
            setItem("PLATFORM_externalServiceConfigs", """{"ZOOM_ENABLED":"true","FACE_AUTH_CONFIG":"{\"v9\":{\"url\":\"http://localhost:1/\"}}"}""")
            // Stores two credentials, one email and one phone, under the key the listing reads
            // them from.
            setItem("CREDENTIALS_credentials", "[${credential("vc-1", email)},${credential("vc-2", phone)}]")
        }
        module.initialize("dev", key, "client", JavaOnlyMap(), false)
        setupUser(null, listOf())

        val listed = TestPromise().also { module.asyncListCredentials("""{"identifier":"$phone"}""", it) }.settled()
        // The phone filter leaves only vc-2. The ids are pulled from the returned JSON text with a
        // regex.
        assertEquals(listOf("vc-2"), Regex(""""id":"([^"]+)"""").findAll(listed.value as String).map { it.groupValues[1] }.toList())

        // The summary names the requester "Shop" and the requested identifier.
        val resolved = TestPromise().also { module.asyncResolve(IdentitySdk.scopeRequest(email), it) }.settled().value as ReadableMap
        assertEquals("Shop requests $email", resolved.getString("readableSummary"))
        // The resolveIdentifier ties the reply to this resolve. The first credential request's
        // body marks the email as accepted.
        val reply = TestPromise().also { module.asyncReply(resolved.getString("resolveIdentifier")!!, "", false, it) }
            .settled().value as ReadableMap
        assertEquals("SUCCESS", reply.getString("resultType"))
        val event = reply.getArray("credentialHttpRequests")!!.getMap(0)
        assertTrue(event.getString("bodyStr")!!.contains(""""identifier":"$email","status":"accepted""""))

        // Malformed scope JSON rejects the promise with the method name as its code.
        val malformed = TestPromise().also { module.asyncResolve("{not json", it) }.settled()
        assertEquals("asyncResolve", malformed.code)
        // the event-based resolve reports the same failure as an error event
        module.resolve("{not json")
        val failed = waitFor { context.event("onError") as ReadableMap? }
        assertEquals(malformed.message, failed.getMap("error")!!.getString("message"))
        // Checks that no success event was sent alongside the error.
        assertFalse("onSuccess" in context.eventNames())
    }

    @Test
    fun `evidence the wallet stored is fetched by its hash, and an unknown hash rejects`() {
        module.initialize("dev", key, "client", JavaOnlyMap(), false)
        setupUser(null, listOf())
        val selfie = Base64.encodeToString(byteArrayOf(1, 2, 3, -1), Base64.NO_WRAP)
        // The wallet returns the hash it stores the evidence under. Fetching by that hash gives
        // back the same Base64 text.
        val hash = (runBlocking { wallet.storeValidationEvidence(EvidenceTypes.selfie, "image/jpeg", selfie) } as Success).value

        assertEquals(selfie, TestPromise().also { module.asyncFetchValidationEvidence(hash, it) }.settled().value)
        // A hash with nothing stored under it rejects with its own error code, and the message
        // names the hash.
        val unknown = TestPromise().also { module.asyncFetchValidationEvidence("00", it) }.settled()
        assertEquals("asyncFetchValidationEvidenceError", unknown.code)
        assertTrue(unknown.message!!.contains("No evidence stored for 00"))
    }

    @Test
    fun `the backup hook lists, reads and writes the SDK's store`() {
        module.initialize("dev", key, "client", JavaOnlyMap(), false)
        val (userId, _) = setupUser(null, listOf())
        // The backup hook reads the identity record from the store, and its writes land there too.
        val backup = BackupProvider.getBackup()
        assertTrue(backup.getValue("USER_identity").contains(userId!!))
        backup.setValue("restored", "value-1")
        // RealmStorage opened with the same key reads what the backup wrote, so both use the one
        // store.
        assertEquals("value-1", RealmStorage(key).getItem("restored").data)
        assertTrue(backup.getAllKeys().containsAll(listOf("USER_identity", "restored")))
    }
}
