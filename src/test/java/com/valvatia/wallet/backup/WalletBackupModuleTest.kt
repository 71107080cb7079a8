package com.valvatia.wallet.backup

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.google.android.gms.auth.api.signin.SignInHubActivity
import com.valvatia.identity.rn.sdk.Backup
import com.valvatia.identity.rn.sdk.BackupProvider
import com.valvatia.identity.rn.sdk.RealmStorage
import com.valvatia.stubs.drive.DriveServer
import com.valvatia.testing.ShadowArguments
import com.valvatia.testing.TestPromise
import com.valvatia.testing.TestReactContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class WalletBackupModuleTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()
    private val key = Base64.encodeToString(ByteArray(64) { it.toByte() }, Base64.NO_WRAP)
    private lateinit var driveFolder: File
    private lateinit var server: DriveServer
    private lateinit var context: TestReactContext
    private lateinit var host: Activity
    private lateinit var module: WalletBackupModule
    private lateinit var identityStore: RealmStorage

    @Before
    fun setUp() {
        driveFolder = folder.newFolder("drive")
        server = DriveServer(0, driveFolder).start()
        System.setProperty("drive.rootUrl", server.rootUrl)
        // as the app starts
        WalletBackupPackage.initialiseStorage(app)
        BackupInitialiser.initialise()
        // the identity SDK's store, as its module sets it up
        identityStore = RealmStorage(key)
        BackupProvider.backup = Backup(identityStore)
        identityStore.setItem("identity", "id-1")
        shadowOf(AccountManager.get(app)).addAccount(Account("user@example.com", "com.google"))
        context = TestReactContext(app)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        context.onHostResume(host)
        module = WalletBackupPackage().createNativeModules(context).single() as WalletBackupModule
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("drive.rootUrl")
    }

    /** Plays the user on the sign-in screen the module opened, and hands its result back as the host does. */
    private fun answerSignIn(pickAccount: Boolean) {
        val started = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(SignInHubActivity::class.java, started.intent).setup().get()
        if (pickAccount) {
            (screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        } else {
            screen.onBackPressed()
        }
        context.onActivityResult(host, started.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; events: ${context.eventNames()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun TestPromise.settle(): TestPromise = apply { waitFor { isSettled } }

    private fun waitForEvent(name: String): ReadableMap {
        waitFor { name in context.eventNames() }
        return context.event(name) as ReadableMap
    }

    private fun signIn() {
        val promise = TestPromise()
        module.cloudLogin(promise)
        answerSignIn(pickAccount = true)
        promise.settle()
    }

    private fun backupOnce() {
        val promise = TestPromise()
        module.backup(JavaOnlyMap.of("wallet", "w-1"), JavaOnlyMap.of("settings", "s-1"), key, promise)
        assertTrue(promise.settle().isResolved)
    }

    private fun driveNames() = driveFolder.listFiles { f -> f.name.endsWith(".json") }!!
        .map { Regex("\"name\":\"([^\"]+)\"").find(it.readText())!!.groupValues[1] }.sorted()

    @Test
    fun cloudLoginResolvesSuccessAfterSignInAndFalseWhenCancelled() {
        // with no activity to show the sign-in screen, the login fails at once
        context.onHostPause()
        context.onHostDestroy()
        val noScreen = TestPromise()
        module.cloudLogin(noScreen)
        assertEquals("cloudLogin", noScreen.settle().code)
        context.onHostResume(host)

        val cancelled = TestPromise()
        module.cloudLogin(cancelled)
        answerSignIn(pickAccount = false)
        assertEquals(false, (cancelled.settle().value as ReadableMap).getBoolean("success"))

        val signedIn = TestPromise()
        module.cloudLogin(signedIn)
        answerSignIn(pickAccount = true)
        assertEquals(true, (signedIn.settle().value as ReadableMap).getBoolean("success"))
        // a later, unrelated activity result reaches no finished sign-in
        context.onActivityResult(host, 7, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(signedIn.isResolved)
    }

    @Test
    fun backupUploadsBothFilesVerifiesThemAndQueuesASecondCall() {
        val first = TestPromise()
        val second = TestPromise()
        module.backup(JavaOnlyMap.of("wallet", "w-1"), JavaOnlyMap.of("settings", "s-1"), key, first)
        module.backup(JavaOnlyMap.of("wallet", "w-1"), JavaOnlyMap.of("settings", "s-1"), key, second)
        answerSignIn(pickAccount = true)

        assertTrue(first.settle().isResolved)
        assertNull(first.value)
        assertTrue(second.settle().isResolved)
        assertTrue((context.event("onBackupError") as ReadableMap).getString("error")!!.contains("already running"))
        val names = context.eventNames()
        assertTrue(names.indexOf("onBackupSuccess") < names.indexOf("onUploadSuccess"))
        assertTrue(names.indexOf("onUploadSuccess") < names.indexOf("onDownloadEncryptedSuccess"))
        val driveFileNames = driveNames()
        assertEquals(2, driveFileNames.size)
        assertTrue(driveFileNames[0].matches(Regex("backup_\\d+\\.realm")))
        assertTrue(driveFileNames[1].matches(Regex("unencrypted_\\d+\\.realm")))
        val uploaded = driveFolder.listFiles { f -> f.name.endsWith(".bin") }!!.map { it.readBytes().toList() }
        assertTrue(File(app.filesDir, "backup.realm").readBytes().toList() in uploaded)
    }

    @Test
    fun backupWithAKeyThatIsNot64BytesRejectsBuild() {
        val promise = TestPromise()
        module.backup(JavaOnlyMap.of("wallet", "w-1"), JavaOnlyMap(), Base64.encodeToString(ByteArray(32), Base64.NO_WRAP), promise)
        answerSignIn(pickAccount = true)
        assertEquals("build", promise.settle().code)
        assertTrue(driveNames().isEmpty())
    }

    @Test
    fun backupFilesExistReportsAbsentOnAnEmptyDriveAndBothAfterABackup() {
        signIn()
        module.backupFilesExist()
        val absent = waitForEvent("onBackupFilesExist")
        assertEquals(false, absent.getBoolean("encryptedBackupExists"))
        assertEquals(false, absent.getBoolean("unencryptedBackupExists"))

        backupOnce()
        context.events.clear()
        module.backupFilesExist()
        val present = waitForEvent("onBackupFilesExist")
        assertEquals(true, present.getBoolean("encryptedBackupExists"))
        assertEquals(true, present.getBoolean("unencryptedBackupExists"))
    }

    @Test
    fun downloadEncryptedBackupReturnsTheDataAndRestoresIdentityItemsAndAnotherKeyFailsDecryption() {
        signIn()
        backupOnce()
        identityStore.setItem("identity", "changed")
        context.events.clear()

        module.downloadEncryptedBackup(key, true, false)
        val data = waitForEvent("onDownloadEncryptedSuccess").getMap("backupData")!!
        assertEquals(mapOf("wallet" to "w-1"), data.toHashMap())
        assertEquals("id-1", identityStore.getItem("identity").data)

        val otherKey = Base64.encodeToString(ByteArray(64) { 7 }, Base64.NO_WRAP)
        module.downloadEncryptedBackup(otherKey, false, false)
        assertTrue(waitForEvent("onDecryptionError").getString("error")!!.isNotEmpty())
    }

    @Test
    fun downloadUnencryptedBackupReturnsTheUnencryptedData() {
        signIn()
        backupOnce()
        module.downloadUnencryptedBackup()
        val data = waitForEvent("onDownloadUnencryptedSuccess").getMap("backupData")!!
        assertEquals(mapOf("settings" to "s-1"), data.toHashMap())
    }
}
