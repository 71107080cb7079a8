/*
 * Runs CredentialWalletSyncImplementation end to end under Robolectric, with in-memory storage and
 * real HTTP. One test sets up an identity, stores evidence and completes a phone validation.
 * Another fetches a scope request from a local server, gets an email credential issued and builds
 * the reply event. A third runs timer calls on the JS engine. Verification codes are read straight
 * from the storage map, where the wallet saves them.
 */
package com.valvatia.credentialwalletsdk

import android.provider.Settings
import com.valvatia.credentialwallet.CredentialWalletImplementation
import com.valvatia.credentialwallet.LoggerImplementation
import com.valvatia.credentialwallet.interfaces.CredentialWalletClientInfo
import com.valvatia.credentialwallet.interfaces.CredentialWalletOptions
import com.valvatia.credentialwallet.interfaces.DsrResponseEventType
import com.valvatia.credentialwallet.interfaces.Environments
import com.valvatia.credentialwallet.interfaces.EvidenceTypes
import com.valvatia.credentialwallet.interfaces.ListCredentialsOptions
import com.valvatia.credentialwallet.interfaces.StorageInterface
import com.valvatia.credentialwallet.interfaces.StorageResult
import com.valvatia.credentialwallet.interfaces.StorageScope
import com.valvatia.credentialwallet.interfaces.StorageStatus
import com.valvatia.credentialwallet.interfaces.UCAStatus
import com.valvatia.credentialwallet.interfaces.ValidationProcessStatus
import com.valvatia.credentialwallet.interfaces.ValidationStep
import com.valvatia.credentialwallet.interfaces.ValidationStepPropertyValue
import com.valvatia.idvaas.shared.error.InternalSDKError
import com.valvatia.idvaas.shared.util.Fail
import com.valvatia.idvaas.shared.util.Result
import com.valvatia.idvaas.shared.util.Success
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.runBlocking
import okhttp3.CertificatePinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.liquidplayer.javascript.JSContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CredentialWalletSyncImplementationTest {

    /** The host's storage, kept in memory here. */
    private val items = HashMap<String, String>()
    /**
     * Each key joins the scope's str and the key with an underscore, which is why the tests read
     * codes under "PLATFORM_sentCode_<name>".
     */
    private val storage = object : StorageInterface {
        override fun setItemWithKeyValue(scope: StorageScope, key: String, value: String): StorageResult {
            items["${scope.str}_$key"] = value
            return StorageResult(StorageStatus.SUCCESS, value)
        }

        // A missing key reports FAIL with a null value instead of throwing.
        override fun getItemWithKey(scope: StorageScope, key: String) =
            items["${scope.str}_$key"]?.let { StorageResult(StorageStatus.SUCCESS, it) } ?: StorageResult(StorageStatus.FAIL, null)

        // Removing succeeds only when the key existed.
        override fun removeItemWithKey(scope: StorageScope, key: String) =
            StorageResult(if (items.remove("${scope.str}_$key") != null) StorageStatus.SUCCESS else StorageStatus.FAIL)
    }

    /**
     * Unwraps a Success, or fails the test with the Fail's text so that the error shows.
     */
    private fun <T> Result<T, InternalSDKError>.value() = (this as? Success)?.value ?: throw AssertionError(toString())

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Uses the dev environment with tasks off, no crypto and a fixed seed. clientInfo reuses the
     * wallet's own deviceId.
     */
    private suspend fun initialize(wallet: CredentialWalletSync) = wallet.initialize(
        storage = storage,
        http = HttpImplementation(context, false, CertificatePinner.DEFAULT),
        logger = LoggerImplementation(),
        crypto = null,
        seed = "5eed",
        clientInfo = CredentialWalletClientInfo("android", "1.2.3", wallet.deviceId),
        options = CredentialWalletOptions(false, false, Environments.DEV, "key", enableTasks = false)
    ).value()

    private fun newWallet(): CredentialWalletSync {
        // Fixes ANDROID_ID in Robolectric's settings before the wallet is built, so each new
        // wallet sees the same device setting.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        return CredentialWalletSyncImplementation(context)
    }

    @Test
    fun walletRunsOnTheEngine() = runBlocking {
        val wallet = newWallet()
        // A new wallet is not initialized. After initialize it is initialized, but it is not ready
        // until an identity exists.
        assertEquals(false, wallet.isInitialized().value())
        val info = initialize(wallet)
        assertEquals(true to "1.2.3", info.isInitialized to info.clientVersion)
        assertEquals(false, wallet.isReady().value())

        // Setting up the identity returns twelve words, which come back as the stored identity's
        // backupKey.
        val words = wallet.setupUserIdentity("user-1", null).value()
        assertEquals(12, words.size)
        assertEquals(true, wallet.isReady().value())
        assertEquals("user-1" to words, wallet.getUserIdentity().value().let { it.userId to it.backupKey })

        // The bytes include -1 and 0, so the expected hex covers negative and zero bytes: -1 gives
        // "ff" and 0 gives "00".
        val selfie = byteArrayOf(1, 2, 3, -1, 0, 64)
        val base64 = Base64.getEncoder().encodeToString(selfie)
        val hash = wallet.storeValidationEvidence(EvidenceTypes.selfie, "image/jpeg", base64).value()
        // The hash is the lowercase hex SHA-256 of the decoded bytes, not of the Base64 text.
        // Fetching by that hash returns the same Base64.
        val expected = MessageDigest.getInstance("SHA-256").digest(selfie).joinToString("") { "%02x".format(it) }
        assertEquals(expected, hash)
        assertEquals(base64, wallet.fetchValidationEvidence(hash).value())

        val phone = "cvc:Contact:phoneNumber"
        val processId = wallet.getValidationProcessForCredential("credential-cvc:PhoneNumber-v1", "idv-1", "").value().process.id
        val initial = wallet.initializeInteractiveValidation(processId).value().process.state.ucasList
        // The process starts with two UCAs awaiting input: the number and its verification token.
        assertEquals(listOf(UCAStatus.AWAITING_USER_INPUT, UCAStatus.AWAITING_USER_INPUT), initial.map { it.status })
        wallet.executeValidationStep(processId, ValidationStep(phone, null, listOf(ValidationStepPropertyValue(phone, "+15555550100")), null)).value()
        suspend fun statuses() = wallet.getValidationProcess(processId).value().process.state.ucasList.map { it.status }
        // After the number is sent, it is validating while the token still awaits input.
        assertEquals(listOf(UCAStatus.VALIDATING, UCAStatus.AWAITING_USER_INPUT), statuses())
        // The number stays validating until the code sent to it comes back; a wrong code is refused.
        val token = "cvc:Verify:phoneNumberToken"
        // Strips any double quotes around the stored code before sending it back.
        val code = items.getValue("PLATFORM_sentCode_$phone").trim('"')
        suspend fun sendCode(value: String) = wallet.executeValidationStep(processId, ValidationStep(token, null, listOf(ValidationStepPropertyValue(token, value)), null)).value()
        // Picks a code that surely differs from the real one: "11111", or "22222" when the real
        // code is "11111".
        val wrong = sendCode(if (code == "11111") "22222" else "11111").state.ucasList.first { it.name == token }
        assertEquals(UCAStatus.INVALID to listOf("error.idv.token.mismatch"), wrong.status to wrong.errors)
        sendCode(code)
        // Only the matching code moves both UCAs to ACCEPTED, and the process keeps the number as
        // entered.
        assertEquals(listOf(UCAStatus.ACCEPTED, UCAStatus.ACCEPTED), statuses())
        assertEquals("+15555550100", wallet.getValidationProcess(processId).value().process.state.ucasList.first { it.name == phone }.value!!.single().value)

        // Nothing was stored under "00", so fetching it fails with an InternalError whose message
        // names that hash.
        val error = wallet.fetchValidationEvidence("00") as Fail
        assertEquals(InternalSDKError.ErrorCode.InternalError, error.value.errorCode)
        assertTrue(error.value.message, error.value.message.contains("No evidence stored for 00"))
    }

    @Test
    fun scopeRequestIsFetchedMatchedAndAnswered() = runBlocking {
        val id = "credential-cvc:Email-v1"
        val app = """{"id":"a","name":"Shop","logo":"","description":"","primaryColor":"","secondaryColor":""}"""
        val dsr = """{"signature":"s","payload":{"id":"sr-1","requesterInfo":{"requesterId":"r-1","app":$app},
            "credentialItems":[{"identifier":"$id","credential":"$id"}],"channels":{"eventsURL":"http://localhost/events"}}}"""
        // Port 0 lets the system pick a free port on the loopback address, and the URL below reads
        // that port back.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/dsr") { exchange ->
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(dsr.toByteArray()) }
        }
        server.start()
        try {
            val wallet = newWallet()
            initialize(wallet)
            val sr = wallet.fetchValidateDsr("http://127.0.0.1:${server.address.port}/dsr").value()
            assertEquals("valid", wallet.validateDsr(sr).value().status)
            // Before any credential exists, the requested email credential is listed as missing.
            assertEquals(listOf(id), wallet.findCredentialMatches(sr).value().missing.map { it.identifier })

            val resolved = wallet.resolveMissingCredentials(sr, listOf(id)).value().body.missing.single()
            // Resolving the missing item gives what requestVerifiableCredential needs, and the
            // processId and id of the result drive the steps below.
            val request = wallet.requestVerifiableCredential(resolved).value()
            fun step(name: String, value: String) = listOf(ValidationStep(name, null, listOf(ValidationStepPropertyValue(name, value)), null))
            wallet.executeValidationSteps(request.processId, step("cvc:Contact:email", "a@b.example")).value()
            val code = items.getValue("PLATFORM_sentCode_cvc:Contact:email").trim('"')
            // Sending the email and then the code sent to it completes the process.
            assertEquals(ValidationProcessStatus.COMPLETE, wallet.executeValidationSteps(request.processId, step("cvc:Verify:emailToken", code)).value().state.status)
            // Once issued, the credential can be signed and retrieved, and it is then listed with
            // the email in its data.
            assertEquals("issued", wallet.checkVerifiableCredentialRequestStatus(request.id).value().status)
            assertEquals(id, wallet.signAndRetrieveCredential(request.id).value().identifier)
            assertTrue(wallet.listCredentials("""{"identifier":"$id"}""", ListCredentialsOptions(true, null, null)).value().contains("a@b.example"))

            val matches = wallet.findCredentialMatches(sr).value()
            assertEquals(listOf(id), matches.fullMatching.map { it.identifier })
            // Matching again now finds the credential fully matched. The COMPLETED reply is one
            // request to the events URL carrying an accepted status.
            val event = wallet.buildDsrResponse(DsrResponseEventType.COMPLETED, sr, matches).value().httpRequests.single()
            assertEquals("http://localhost/events" to true, event.url to event.bodyStr.contains(""""status":"accepted""""))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun anEngineTimerClearedTwiceOrNeverIssuedIsClearedQuietly() {
        // The implementation is built around the context only for what it sets up there. The
        // script calls setTimeout, clearTimeout and clearInterval.
        val js = JSContext().also { CredentialWalletImplementation(context, it) }
        // Clears one timer twice and an interval id that was never issued. There is no assertion,
        // so the test passes as long as evaluation completes.
        js.evaluateScript("var t = setTimeout(function () {}, 60000); clearTimeout(t); clearTimeout(t); clearInterval(424242)", null, 1)
    }
}
